/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public abstract class Shape {
    final org.jbox2d.collision.shapes.Shape mShape;

    Shape(org.jbox2d.collision.shapes.Shape shape) {
        mShape = shape;
    }

    public void delete() {
    }

    /**
     * Not in the native binding: the shape's bounds at the identity transform as {minX, minY, maxX,
     * maxY}, so the stand-in renderer can size a body's texture.
     */
    public float[] getBounds() {
        org.jbox2d.common.Transform identity = new org.jbox2d.common.Transform();
        identity.setIdentity();
        org.jbox2d.collision.AABB box = new org.jbox2d.collision.AABB();
        mShape.computeAABB(box, identity, 0);
        return new float[]{box.lowerBound.x, box.lowerBound.y, box.upperBound.x, box.upperBound.y};
    }
}
