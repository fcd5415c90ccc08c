/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class ParticleGroupDef {
    Shape mShape;
    final ParticleColor mColor = new ParticleColor();
    long mFlags;
    int mGroupFlags;
    float mVelocityX;
    float mVelocityY;

    public void setShape(Shape shape) {
        mShape = shape;
    }

    public void setColor(ParticleColor color) {
        mColor.set(color.mR, color.mG, color.mB, color.mA);
    }

    public void setFlags(long flags) {
        mFlags = flags;
    }

    public void setGroupFlags(int groupFlags) {
        mGroupFlags = groupFlags;
    }

    public void setLinearVelocity(Vec2 velocity) {
        mVelocityX = velocity.getX();
        mVelocityY = velocity.getY();
    }

    public void delete() {
    }
}
