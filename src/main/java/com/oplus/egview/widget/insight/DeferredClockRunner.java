/*
 * Runnable that hands a stored target and flag to one of two static invokeRunningStateUpdate
 * methods when it runs. The constructor used sets kind, and run casts target back to that
 * constructor's parameter type.
 */
package com.oplus.egview.widget.insight;

public final class DeferredClockRunner implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DeferredClockRunner(OpEdgeClock$1 target, boolean flag) {
        this.kind = 0;
        this.target = target;
        this.flag = flag;
    }

    public DeferredClockRunner(OpParsonsClock$1 target, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Kind 0 comes only from the OpEdgeClock$1 constructor; any other value takes the default
        // branch.
        switch (this.kind) {
            case 0: {
                OpEdgeClock$1.invokeRunningStateUpdate(
                    (OpEdgeClock$1) this.target, this.flag
                );
                break;
            }
            default: {
                OpParsonsClock$1.invokeRunningStateUpdate(
                    (OpParsonsClock$1) this.target, this.flag
                );
            }
        }
    }
}
