/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class ParticleSystemDef {
    float mRadius = 1.0f;
    int mMaxCount;
    float mViscousStrength = 0.25f;

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setViscousStrength(float viscousStrength) {
        mViscousStrength = viscousStrength;
    }

    public void delete() {
    }
}
