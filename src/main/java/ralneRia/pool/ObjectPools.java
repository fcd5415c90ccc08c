/*
 * Builds pools that wrap a BoundedPool with creation on a miss and reset on release. acquire takes
 * an instance from the bounded pool or makes one with the factory, and clears the released flag on
 * Poolable instances. release sets that flag, runs the resetter, and then returns whatever the
 * bounded pool's own release reports. create uses a reset that does nothing, while createListPool
 * clears each list.
 */
package ralneRia.pool;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;

import ralneRia.util.BoundedPool;
import ralneRia.util.Pool;

public final class ObjectPools {

    /**
     * One shared instance is cast to any T in create; this works because it never touches the
     * object.
     */
    private static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(@NonNull Object object) {
                    // Do nothing.
                }
            };

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    /**
     * Exposes a tracker so code can call throwIfReleased to detect use of an object after it went
     * back to the pool.
     */
    public interface Poolable {
        @NonNull
        Releasable getTracker();
    }

    private static final class SimplePool<T> implements Pool<T> {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        SimplePool(
                @NonNull Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null result means the bounded pool is empty, so a new instance is made.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The check stops the log message from being built unless verbose logging is on
                // for this tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            // Clearing the flag lets a reused object pass throwIfReleased again.
            if (result instanceof Poolable) {
                ((Poolable) result).getTracker().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The object is marked released before it is reset and pooled, so a holder that keeps
            // a stale reference fails its throwIfReleased check.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getTracker().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> Pool<T> create(int maxPoolSize,
                                                      @NonNull ObjectPools.Factory<T> factory) {
        return new SimplePool<>(new BoundedPool<T>(maxPoolSize), factory, (Resetter<T>) NO_OP_RESETTER);
    }

    @NonNull
    public static <T> Pool<List<T>> createListPool() {
        // Lists are pooled up to a capacity of 20.
        return new SimplePool<>(new BoundedPool<List<T>>(20), new ListFactory<T>(), new ListResetter<T>());
    }
}
