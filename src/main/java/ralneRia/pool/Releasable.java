/*
 * Tracks whether a pooled object has been released, so that using it afterwards fails with
 * IllegalStateException. The private constructor leaves the nested class as the only subclass, and
 * instances come from create().
 */
package ralneRia.pool;

import androidx.annotation.NonNull;

public abstract class Releasable {
    private Releasable() {
        // hide.
    }

    @NonNull
    public static Releasable create() {
        return new ReleasableImpl();
    }

    public abstract void throwIfReleased();

    abstract void setReleased(boolean flag);

    private static class ReleasableImpl extends Releasable {
        /**
         * Volatile, so a flag set on one thread is seen by throwIfReleased on another.
         */
        private volatile boolean released;

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean flag) {
            released = flag;
        }
    }
}
