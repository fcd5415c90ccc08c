package com.oplus.physicsengine.pooling.normal;

/**
 * Fixed pool with no growth. pop and pop(n) advance index and push(n) rewinds by n, so releases
 * must mirror takes.
 */
public abstract class OrderedStack<E> {
    private final Object[] container;
    private int index;
    private final Object[] pool;
    private final int size;

    protected abstract E newInstance();

    public OrderedStack(int i, int containerSize) {
        this.size = i;
        this.pool = new Object[i];
        for (int j = 0; j < i; j++) {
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

    /**
     * Moves back only the count and takes no objects, so pooled items are reused as they are.
     */
    public final void push(int i) {
        this.index -= i;
    }

    /**
     * The returned array is the shared container, overwritten by the next pop(n). n must not
     * exceed containerSize.
     */
    public final E[] pop(int i) {
        System.arraycopy(this.pool, this.index, this.container, 0, i);
        this.index += i;
        return (E[]) this.container;
    }
}
