/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class FixtureDef {
    final org.jbox2d.dynamics.FixtureDef mDef = new org.jbox2d.dynamics.FixtureDef();

    public void setShape(Shape shape) {
        mDef.shape = shape.mShape;
    }

    public void setDensity(float density) {
        mDef.density = density;
    }

    public void setFriction(float friction) {
        mDef.friction = friction;
    }

    public void setRestitution(float restitution) {
        mDef.restitution = restitution;
    }

    public void delete() {
    }
}
