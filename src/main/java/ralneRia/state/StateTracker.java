/*
 * Base for trackers that read a device state, react to broadcasts and push an on/off decision
 * back. refreshState calls the subclass's queryState, turns its code into resolvedState and passes
 * that to applyEnabled, while handleIntent implementations report codes through updateState, which
 * records them in active and lastState.
 */
package ralneRia.state;

import android.content.Context;
import android.content.Intent;

public abstract class StateTracker {

    private boolean active = false;
    private Boolean lastState = null;
    private Boolean resolvedState = null;

    public abstract int queryState(Context paramContext);
    public abstract void handleIntent(Context paramContext, Intent paramIntent);
    public abstract void applyEnabled(Context paramContext, boolean paramBoolean);

    /**
     * Codes 0 and 1 mean not active and 2 and 3 mean active; even codes record false and odd codes
     * true. Any other code changes nothing.
     */
    protected final void updateState(Context paramContext, int state) {
        switch(state) {
            case 0:
                this.active = false;
                this.lastState = Boolean.FALSE;
                return;
            case 1:
                this.active = false;
                this.lastState = Boolean.TRUE;
                return;
            case 2:
                this.active = true;
                this.lastState = Boolean.FALSE;
                return;
            case 3:
                this.active = true;
                this.lastState = Boolean.TRUE;
                return;
        }
    }

    public final void refreshState(Context paramContext) {
        // Starts at 0, so if queryState throws, the state resolves to enabled.
        int state = 0;
        try {
            state = queryState(paramContext);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        switch(state) {
            case 0:
                this.resolvedState = Boolean.TRUE;
                break;
            case 5:
                // Turns on only when the previous resolved state was explicitly off.
                this.resolvedState = Boolean.valueOf(this.resolvedState != null && !this.resolvedState);
                break;
            default:
                this.resolvedState = Boolean.FALSE;
                break;
        }
        applyEnabled(paramContext,this.resolvedState);
    }
}
