/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

public enum BodyType {
    staticBody(org.jbox2d.dynamics.BodyType.STATIC),
    kinematicBody(org.jbox2d.dynamics.BodyType.KINEMATIC),
    dynamicBody(org.jbox2d.dynamics.BodyType.DYNAMIC);

    final org.jbox2d.dynamics.BodyType mType;

    BodyType(org.jbox2d.dynamics.BodyType type) {
        mType = type;
    }
}
