/* Stand-in for a class of the OEM physics-animation engine (com.oplus.physicsengine) that this copy lacks and
 * no registry serves, written from its callers Mover, PhysicsWorldTask and DispatchTask. */
package com.oplus.physicsengine.common;

public class Vector2D {
    public float mX;
    public float mY;

    public Vector2D(float x, float y) {
        mX = x;
        mY = y;
    }

    public void set(float x, float y) {
        mX = x;
        mY = y;
    }

    @Override
    public String toString() {
        return "(" + mX + ", " + mY + ")";
    }
}
