/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public class Manifold {
    final org.jbox2d.collision.Manifold mManifold;

    Manifold(org.jbox2d.collision.Manifold manifold) {
        mManifold = manifold;
    }
}
