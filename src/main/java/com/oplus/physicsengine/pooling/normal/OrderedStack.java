/*
 * A fixed-size pool filled with newInstance objects when it is built. pop hands out the next
 * object, and pop(count) copies the next count objects into one reused container array.
 * push(count) rewinds index by count, freeing the most recently taken objects in LIFO order. There
 * are no bounds checks: taking more than size objects, or more than containerSize at once, throws
 * ArrayIndexOutOfBoundsException.
 */
package com.oplus.physicsengine.pooling.normal;

public abstract class OrderedStack<E> {
    private final Object[] container;
    private int index;
    private final Object[] pool;
    private final int size;

    protected abstract E newInstance();

    public OrderedStack(int size, int containerSize) {
        this.size = size;
        this.pool = new Object[size];
        for (int j = 0; j < size; j++) {
            this.pool[j] = newInstance();
        }
        this.index = 0;
        this.container = new Object[containerSize];
    }

    public final E pop() {
        Object[] items = this.pool;
        int i = this.index;
        this.index = i + 1;
        return (E) items[i];
    }

    public final void push(int count) {
        this.index -= count;
    }

    /**
     * Returns the same container array on every call, so an earlier result is overwritten. Slots
     * past count keep whatever an earlier call left there.
     */
    public final E[] pop(int count) {
        System.arraycopy(this.pool, this.index, this.container, 0, count);
        this.index += count;
        return (E[]) this.container;
    }
}
