/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class ParticleColor {
    short mR;
    short mG;
    short mB;
    short mA;

    public ParticleColor() {
    }

    public ParticleColor(short r, short g, short b, short a) {
        set(r, g, b, a);
    }

    public void set(short r, short g, short b, short a) {
        mR = r;
        mG = g;
        mB = b;
        mA = a;
    }

    public short getR() {
        return mR;
    }

    public short getG() {
        return mG;
    }

    public short getB() {
        return mB;
    }

    public short getA() {
        return mA;
    }

    public void delete() {
    }
}
