/*
 * Wraps one non-null value as a Resource. The constructor throws NullPointerException on null, and
 * get returns that same value. The size is always 1, recycle releases nothing, and the resource
 * class is the value's runtime class.
 */
package ralneRia.resource;

import androidx.annotation.NonNull;

import java.util.Objects;

import ralneRia.engine.Resource;

public class SimpleResource<T> implements Resource<T> {
    protected final T value;

    public SimpleResource(@NonNull T value) {
        Objects.requireNonNull(value, "Argument must not be null");
        this.value = value;
    }

    @Override
    @NonNull
    public final T get() {
        return this.value;
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        return (Class<T>) this.value.getClass();
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
