/* Stand-in for the liquidfun Java binding (native JNI, not a public artifact), written from its callers in
 * com.oplus.liquidfun and com.belnevio.physicsengine. Rigid bodies run on org.jbox2d; particles are simulated
 * in plain Java by ParticleSystem. */
package com.google.fpl.liquidfun;

import java.nio.ByteBuffer;

/**
 * Particles as points that fall with the world's gravity, are slowed by the viscous strength and
 * stop at the world's fixtures. Each group keeps a contiguous run of the buffer; groups are listed
 * newest first.
 */
public class ParticleSystem {
    private final World mWorld;
    private final float mRadius;
    private final int mMaxCount;
    private float mViscousStrength;
    private float[] mPositions = new float[0];
    private float[] mVelocities = new float[0];
    private short[] mColors = new short[0];
    private ParticleGroup[] mOwners = new ParticleGroup[0];
    private int mCount;
    private ParticleGroup mGroupList;
    private int mGroupCount;
    private final org.jbox2d.common.Vec2 mPoint = new org.jbox2d.common.Vec2();

    ParticleSystem(World world, ParticleSystemDef def) {
        mWorld = world;
        mRadius = def.mRadius;
        mMaxCount = def.mMaxCount;
        mViscousStrength = def.mViscousStrength;
    }

    public int getParticleCount() {
        return mCount;
    }

    public int getParticleGroupCount() {
        return mGroupCount;
    }

    public ParticleGroup getParticleGroupList() {
        return mGroupList;
    }

    public float getRadius() {
        return mRadius;
    }

    public int getMaxParticleCount() {
        return mMaxCount;
    }

    public void setViscousStrength(float viscousStrength) {
        mViscousStrength = viscousStrength;
    }

    /**
     * Fills the shape with particles one diameter apart. With a max count set, filling stops when
     * the buffer is full.
     */
    public ParticleGroup createParticleGroup(ParticleGroupDef def) {
        ParticleGroup group = new ParticleGroup(def.mGroupFlags);
        group.mBufferIndex = mCount;
        group.mNext = mGroupList;
        mGroupList = group;
        mGroupCount++;
        if (def.mShape == null) {
            return group;
        }
        org.jbox2d.collision.shapes.Shape shape = def.mShape.mShape;
        org.jbox2d.common.Transform identity = new org.jbox2d.common.Transform();
        identity.setIdentity();
        org.jbox2d.collision.AABB box = new org.jbox2d.collision.AABB();
        float step = mRadius * 2;
        for (int child = 0; child < shape.getChildCount(); child++) {
            shape.computeAABB(box, identity, child);
            for (float y = box.lowerBound.y + mRadius; y <= box.upperBound.y; y += step) {
                for (float x = box.lowerBound.x + mRadius; x <= box.upperBound.x; x += step) {
                    mPoint.set(x, y);
                    if (!shape.testPoint(identity, mPoint)) {
                        continue;
                    }
                    if (mMaxCount > 0 && mCount >= mMaxCount) {
                        return group;
                    }
                    add(group, x, y, def);
                }
            }
        }
        return group;
    }

    private void add(ParticleGroup group, float x, float y, ParticleGroupDef def) {
        if (mCount == mOwners.length) {
            int capacity = Math.max(64, mCount * 2);
            mPositions = java.util.Arrays.copyOf(mPositions, capacity * 2);
            mVelocities = java.util.Arrays.copyOf(mVelocities, capacity * 2);
            mColors = java.util.Arrays.copyOf(mColors, capacity * 4);
            mOwners = java.util.Arrays.copyOf(mOwners, capacity);
        }
        int i = mCount++;
        mPositions[i * 2] = x;
        mPositions[i * 2 + 1] = y;
        mVelocities[i * 2] = def.mVelocityX;
        mVelocities[i * 2 + 1] = def.mVelocityY;
        mColors[i * 4] = def.mColor.mR;
        mColors[i * 4 + 1] = def.mColor.mG;
        mColors[i * 4 + 2] = def.mColor.mB;
        mColors[i * 4 + 3] = def.mColor.mA;
        mOwners[i] = group;
        group.mCount++;
    }

    /** Moves groupB's particles into groupA and drops groupB from the list. */
    public void joinParticleGroups(ParticleGroup groupA, ParticleGroup groupB) {
        if (groupA == groupB) {
            return;
        }
        for (int i = 0; i < mCount; i++) {
            if (mOwners[i] == groupB) {
                mOwners[i] = groupA;
            }
        }
        unlink(groupB);
        compact();
    }

    /** Removes every particle inside the shape placed by the transform; returns how many. */
    public int destroyParticlesInShape(Shape shape, Transform transform) {
        int removed = 0;
        for (int i = 0; i < mCount; i++) {
            mPoint.set(mPositions[i * 2], mPositions[i * 2 + 1]);
            if (mOwners[i] != null && shape.mShape.testPoint(transform.mTransform, mPoint)) {
                mOwners[i] = null;
                removed++;
            }
        }
        if (removed > 0) {
            compact();
        }
        return removed;
    }

    /**
     * Writes x, y float pairs for count particles from startIndex at the start of the buffer, as
     * the native copy does; the buffer's position is left as it is.
     */
    public void copyPositionBuffer(int startIndex, int count, ByteBuffer buffer) {
        int end = Math.min(mCount, startIndex + count);
        for (int i = startIndex, offset = 0; i < end; i++, offset += 8) {
            buffer.putFloat(offset, mPositions[i * 2]);
            buffer.putFloat(offset + 4, mPositions[i * 2 + 1]);
        }
    }

    /** Writes r, g, b, a bytes for count particles from startIndex at the start of the buffer. */
    public void copyColorBuffer(int startIndex, int count, ByteBuffer buffer) {
        int end = Math.min(mCount, startIndex + count);
        for (int i = startIndex, offset = 0; i < end; i++, offset += 4) {
            for (int c = 0; c < 4; c++) {
                buffer.put(offset + c, (byte) mColors[i * 4 + c]);
            }
        }
    }

    public void setParticleColor(short r, short g, short b, short a) {
        for (int i = 0; i < mCount; i++) {
            mColors[i * 4] = r;
            mColors[i * 4 + 1] = g;
            mColors[i * 4 + 2] = b;
            mColors[i * 4 + 3] = a;
        }
    }

    /** Drops every particle and group. */
    public void clear() {
        mCount = 0;
        mGroupList = null;
        mGroupCount = 0;
    }

    /**
     * Integrates one step: gravity, then viscous damping, then the move; a move that ends inside a
     * fixture is undone and the particle stops.
     */
    void step(float dt, float gravityX, float gravityY, org.jbox2d.dynamics.World world) {
        float damping = Math.max(0f, 1f - mViscousStrength * dt);
        for (int i = 0; i < mCount; i++) {
            int x = i * 2;
            int y = x + 1;
            mVelocities[x] = (mVelocities[x] + gravityX * dt) * damping;
            mVelocities[y] = (mVelocities[y] + gravityY * dt) * damping;
            float oldX = mPositions[x];
            float oldY = mPositions[y];
            mPositions[x] += mVelocities[x] * dt;
            mPositions[y] += mVelocities[y] * dt;
            if (insideFixture(world, mPositions[x], mPositions[y])) {
                mPositions[x] = oldX;
                mPositions[y] = oldY;
                mVelocities[x] = 0;
                mVelocities[y] = 0;
            }
        }
    }

    private boolean insideFixture(org.jbox2d.dynamics.World world, float x, float y) {
        mPoint.set(x, y);
        for (org.jbox2d.dynamics.Body b = world.getBodyList(); b != null; b = b.getNext()) {
            for (org.jbox2d.dynamics.Fixture f = b.getFixtureList(); f != null; f = f.getNext()) {
                if (f.testPoint(mPoint)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void unlink(ParticleGroup group) {
        ParticleGroup prev = null;
        for (ParticleGroup g = mGroupList; g != null; prev = g, g = g.mNext) {
            if (g == group) {
                if (prev == null) {
                    mGroupList = g.mNext;
                } else {
                    prev.mNext = g.mNext;
                }
                mGroupCount--;
                return;
            }
        }
    }

    /** Drops removed particles and lays each group out as one contiguous run again. */
    private void compact() {
        float[] positions = new float[mPositions.length];
        float[] velocities = new float[mVelocities.length];
        short[] colors = new short[mColors.length];
        ParticleGroup[] owners = new ParticleGroup[mOwners.length];
        int n = 0;
        for (ParticleGroup g = mGroupList; g != null; g = g.mNext) {
            g.mBufferIndex = n;
            for (int i = 0; i < mCount; i++) {
                if (mOwners[i] != g) {
                    continue;
                }
                System.arraycopy(mPositions, i * 2, positions, n * 2, 2);
                System.arraycopy(mVelocities, i * 2, velocities, n * 2, 2);
                System.arraycopy(mColors, i * 4, colors, n * 4, 4);
                owners[n++] = g;
            }
            g.mCount = n - g.mBufferIndex;
        }
        mPositions = positions;
        mVelocities = velocities;
        mColors = colors;
        mOwners = owners;
        mCount = n;
    }
}
