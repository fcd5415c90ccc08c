/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class EdgeShape extends Shape {
    public EdgeShape() {
        super(new org.jbox2d.collision.shapes.EdgeShape());
    }

    public void set(float x1, float y1, float x2, float y2) {
        ((org.jbox2d.collision.shapes.EdgeShape) mShape).set(new org.jbox2d.common.Vec2(x1, y1),
                new org.jbox2d.common.Vec2(x2, y2));
    }
}
