/*
 * Runnable that refreshes one view when it runs, so a redraw can be posted to run later. An action
 * of 0 or 1 calls invalidate; any other action value hands the view to
 * Background.Parser.redrawView.
 */
package ralneRia.multimage;

import android.view.View;

import com.oplus.egview.widget.multimage.Background;

public final class ViewInvalidator implements Runnable {

    public final int action;

    public final View view;

    public ViewInvalidator(View view, int action) {
        this.action = action;
        if (action != 1) {
            this.view = view;
        } else {
            this.view = view;
        }
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.view.invalidate();
                return;
            case 1:
                this.view.invalidate();
                return;
            default:
                Background.Parser.redrawView(this.view);
                return;
        }
    }
}
