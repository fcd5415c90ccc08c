/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

/** One wrapper per body, kept in the Box2D body's user data so contacts hand back the same object. */
public class Body {
    final org.jbox2d.dynamics.Body mBody;

    Body(org.jbox2d.dynamics.Body body) {
        mBody = body;
        body.setUserData(this);
    }

    public Fixture createFixture(FixtureDef def) {
        return new Fixture(mBody.createFixture(def.mDef));
    }

    public Fixture createFixture(Shape shape, float density) {
        return new Fixture(mBody.createFixture(shape.mShape, density));
    }

    public void setType(BodyType type) {
        mBody.setType(type.mType);
    }

    public void setLinearVelocity(Vec2 velocity) {
        mBody.setLinearVelocity(velocity.toBox2d());
    }

    public void applyForce(Vec2 force, Vec2 point, boolean wake) {
        if (wake) {
            mBody.setAwake(true);
        }
        mBody.applyForce(force.toBox2d(), point.toBox2d());
    }

    public Vec2 getWorldCenter() {
        return Vec2.of(mBody.getWorldCenter());
    }

    public Vec2 getPosition() {
        return Vec2.of(mBody.getPosition());
    }

    public float getAngle() {
        return mBody.getAngle();
    }

    public void setTransform(Vec2 position, float angle) {
        mBody.setTransform(position.toBox2d(), angle);
    }

    public void setActive(boolean active) {
        mBody.setActive(active);
    }

    public void setAwake(boolean awake) {
        mBody.setAwake(awake);
    }

    public void setSleepingAllowed(boolean allowed) {
        mBody.setSleepingAllowed(allowed);
    }
}
