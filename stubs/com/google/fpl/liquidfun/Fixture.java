/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class Fixture {
    final org.jbox2d.dynamics.Fixture mFixture;

    Fixture(org.jbox2d.dynamics.Fixture fixture) {
        mFixture = fixture;
        fixture.setUserData(this);
    }

    static Fixture of(org.jbox2d.dynamics.Fixture fixture) {
        Object wrapper = fixture.getUserData();
        return wrapper instanceof Fixture ? (Fixture) wrapper : new Fixture(fixture);
    }

    public Body getBody() {
        return (Body) mFixture.getBody().getUserData();
    }
}
