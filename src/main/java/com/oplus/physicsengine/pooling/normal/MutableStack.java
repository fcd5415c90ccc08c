/*
 * A growable object pool for the jbox2d IDynamicStack interface. index counts the objects handed
 * out, and size is the current array capacity. pop returns the next preallocated object and
 * doubles capacity when all are out, while push puts an object back in the slot just below index.
 * Subclasses supply newArray and newInstance. The constructor calls both before the subclass
 * constructor body runs, so neither may depend on subclass fields.
 */
package com.oplus.physicsengine.pooling.normal;

import org.jbox2d.pooling.IDynamicStack;

public abstract class MutableStack<E> implements IDynamicStack<E> {
    private int index;
    private E[] stack;
    private int size;

    protected abstract E[] newArray(int size);

    protected abstract E newInstance();

    public MutableStack(int initialSize) {
        this.stack = null;
        this.index = 0;
        this.index = 0;
        extendStack(initialSize);
    }

    private void extendStack(int newSize) {
        E[] newArray = newArray(newSize);
        E[] oldStack = this.stack;
        if (oldStack != null) {
            System.arraycopy(oldStack, 0, newArray, 0, this.size);
        }
        int position = 0;
        while (true) {
            int current = position;
            if (current >= newArray.length) {
                this.stack = newArray;
                // size always equals the array length after this, so the whole array counts as
                // capacity.
                this.size = this.stack.length;
                return;
            }
            newArray[current] = newInstance();
            position = current + 1;
        }
    }

    @Override
    public final E pop() {
        int i = this.index;
        if (i >= this.size) {
            // Once every object is out, capacity doubles, for example from 4 to 8, before the next
            // slot is read.
            extendStack(this.size * 2);
        }
        E[] items = this.stack;
        int current = this.index;
        this.index = current + 1;
        return items[current];
    }

    @Override
    public final void push(E e) {
        // A push at index 0 is ignored. Otherwise the given object fills slot index-1 and need not
        // be the one popped from it.
        if (this.index > 0) {
            E[] items = this.stack;
            int i = this.index - 1;
            this.index = i;
            items[i] = e;
        }
    }
}
