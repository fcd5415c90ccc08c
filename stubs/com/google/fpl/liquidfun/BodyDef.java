/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class BodyDef {
    final org.jbox2d.dynamics.BodyDef mDef = new org.jbox2d.dynamics.BodyDef();

    public void setType(BodyType type) {
        mDef.type = type.mType;
    }

    public void setPosition(Vec2 position) {
        mDef.position.set(position.getX(), position.getY());
    }

    public void setPosition(float x, float y) {
        mDef.position.set(x, y);
    }

    public void setAngle(float angle) {
        mDef.angle = angle;
    }

    public void setActive(boolean active) {
        mDef.active = active;
    }

    public void setAllowSleep(boolean allowSleep) {
        mDef.allowSleep = allowSleep;
    }

    public void delete() {
    }
}
