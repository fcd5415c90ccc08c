/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final org.jbox2d.dynamics.World mWorld;
    private final List<ParticleSystem> mParticleSystems = new ArrayList<>();
    private float mGravityX;
    private float mGravityY;

    public World(float gravityX, float gravityY) {
        mGravityX = gravityX;
        mGravityY = gravityY;
        mWorld = new org.jbox2d.dynamics.World(new org.jbox2d.common.Vec2(gravityX, gravityY));
    }

    public Body createBody(BodyDef def) {
        return new Body(mWorld.createBody(def.mDef));
    }

    public void destroyBody(Body body) {
        mWorld.destroyBody(body.mBody);
    }

    public int getBodyCount() {
        return mWorld.getBodyCount();
    }

    public void setGravity(float gravityX, float gravityY) {
        mGravityX = gravityX;
        mGravityY = gravityY;
        mWorld.setGravity(new org.jbox2d.common.Vec2(gravityX, gravityY));
    }

    public Vec2 getGravity() {
        return new Vec2(mGravityX, mGravityY);
    }

    public void setContinuousPhysics(boolean flag) {
        mWorld.setContinuousPhysics(flag);
    }

    public void setContactListener(final ContactListener listener) {
        if (listener == null) {
            mWorld.setContactListener(null);
            return;
        }
        mWorld.setContactListener(new org.jbox2d.callbacks.ContactListener() {
            @Override
            public void beginContact(org.jbox2d.dynamics.contacts.Contact contact) {
                listener.beginContact(new Contact(contact));
            }

            @Override
            public void endContact(org.jbox2d.dynamics.contacts.Contact contact) {
                listener.endContact(new Contact(contact));
            }

            @Override
            public void preSolve(org.jbox2d.dynamics.contacts.Contact contact, org.jbox2d.collision.Manifold oldManifold) {
                listener.preSolve(new Contact(contact), new Manifold(oldManifold));
            }

            @Override
            public void postSolve(org.jbox2d.dynamics.contacts.Contact contact, org.jbox2d.callbacks.ContactImpulse impulse) {
                listener.postSolve(new Contact(contact), new ContactImpulse(impulse));
            }
        });
    }

    public ParticleSystem createParticleSystem(ParticleSystemDef def) {
        ParticleSystem system = new ParticleSystem(this, def);
        mParticleSystems.add(system);
        return system;
    }

    /** The particle iterations are not used: particles take one step per call. */
    public void step(float timeStep, int velocityIterations, int positionIterations, int particleIterations) {
        mWorld.step(timeStep, velocityIterations, positionIterations);
        for (ParticleSystem system : mParticleSystems) {
            system.step(timeStep, mGravityX, mGravityY, mWorld);
        }
    }

    /**
     * The native binding's delete() frees the world's native memory; this one only drops the
     * particle systems from the list, so the jbox2d world and its bodies stay reachable for as
     * long as this object is.
     */
    public void delete() {
        mParticleSystems.clear();
    }
}
