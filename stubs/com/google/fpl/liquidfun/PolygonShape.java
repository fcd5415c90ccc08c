/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class PolygonShape extends Shape {
    public PolygonShape() {
        super(new org.jbox2d.collision.shapes.PolygonShape());
    }

    public void setAsBox(float halfWidth, float halfHeight) {
        ((org.jbox2d.collision.shapes.PolygonShape) mShape).setAsBox(halfWidth, halfHeight);
    }

    public void setAsBox(float halfWidth, float halfHeight, float centerX, float centerY, float angle) {
        ((org.jbox2d.collision.shapes.PolygonShape) mShape).setAsBox(halfWidth, halfHeight,
                new org.jbox2d.common.Vec2(centerX, centerY), angle);
    }
}
