/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class ContactListener {
    public void beginContact(Contact contact) {
    }

    public void endContact(Contact contact) {
    }

    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    public void delete() {
    }
}
