/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class Contact {
    private final org.jbox2d.dynamics.contacts.Contact mContact;

    Contact(org.jbox2d.dynamics.contacts.Contact contact) {
        mContact = contact;
    }

    public Fixture getFixtureA() {
        return Fixture.of(mContact.getFixtureA());
    }

    public Fixture getFixtureB() {
        return Fixture.of(mContact.getFixtureB());
    }
}
