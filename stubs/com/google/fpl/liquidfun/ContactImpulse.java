/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class ContactImpulse {
    final org.jbox2d.callbacks.ContactImpulse mImpulse;

    ContactImpulse(org.jbox2d.callbacks.ContactImpulse impulse) {
        mImpulse = impulse;
    }
}
