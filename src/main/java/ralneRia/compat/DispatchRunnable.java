/*
 * Wraps a Controller and an int kind in a Runnable: running it calls Controller.dispatchPrimary
 * for kind 0 and Controller.dispatchSecondary for any other value.
 */
package ralneRia.compat;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Controller owner;

    public DispatchRunnable(Controller controller, int i) {
        this.kind = i;
        this.owner = controller;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Controller.dispatchPrimary(this.owner);
                return;
            default:
                Controller.dispatchSecondary(this.owner);
                return;
        }
    }
}
