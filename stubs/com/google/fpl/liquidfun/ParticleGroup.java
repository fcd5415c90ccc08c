/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

/** A run of particles in the system's buffer, from getBufferIndex() for getParticleCount() entries. */
public class ParticleGroup {
    final int mGroupFlags;
    int mBufferIndex;
    int mCount;
    ParticleGroup mNext;

    ParticleGroup(int groupFlags) {
        mGroupFlags = groupFlags;
    }

    public ParticleGroup getNext() {
        return mNext;
    }

    public int getGroupFlags() {
        return mGroupFlags;
    }

    public int getBufferIndex() {
        return mBufferIndex;
    }

    public int getParticleCount() {
        return mCount;
    }
}
