/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class Vec2 {
    private float mX;
    private float mY;

    public Vec2(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void set(float x, float y) {
        mX = x;
        mY = y;
    }

    public void delete() {
    }

    org.jbox2d.common.Vec2 toBox2d() {
        return new org.jbox2d.common.Vec2(mX, mY);
    }

    static Vec2 of(org.jbox2d.common.Vec2 v) {
        return new Vec2(v.x, v.y);
    }
}
