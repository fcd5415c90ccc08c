/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class CircleShape extends Shape {
    public CircleShape() {
        super(new org.jbox2d.collision.shapes.CircleShape());
    }

    public void setRadius(float radius) {
        mShape.m_radius = radius;
    }

    public float getRadius() {
        return mShape.m_radius;
    }

    public void setPosition(float x, float y) {
        ((org.jbox2d.collision.shapes.CircleShape) mShape).m_p.set(x, y);
    }
}
