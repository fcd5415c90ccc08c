/*
 * Pairs a DispatchBusinessManager with a type code so one listener class can serve two instance
 * handlers. Type 0 casts the view to AodGroupLayout and applies a horizontal group layout; every
 * other code casts it to AttributeView and applies linear gradient colors. Both calls pass the
 * manager and the params through unchanged.
 */
package ralneRia.dispatch2;

import android.view.View;

import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.layout.AodGroupLayout;

/**
 * Forwards instance callbacks to a {@link DispatchBusinessManager} handler chosen by type.
 */
public final class BusinessDispatchListener implements DispatchBusinessManager.OnInstanceListener {

    public final int myType;
    public final DispatchBusinessManager mManager;

    public BusinessDispatchListener(DispatchBusinessManager manager, int type) {
        this.myType = type;
        this.mManager = manager;
    }

    @Override
    public final void onInstanceTarget(View view, Object[] params) {
        // A view whose class does not match the type fails with ClassCastException.
        switch (this.myType) {
            case 0: {
                DispatchBusinessManager.applyHorizontalGroupLayout(mManager, (AodGroupLayout) view, params);
                return;
            }
            default: {
                DispatchBusinessManager.applyLinearGradientColors(mManager, (AttributeView) view, params);
                return;
            }
        }
    }
}
