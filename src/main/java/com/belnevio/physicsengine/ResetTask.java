/*
 * Rebuilds a world after a size change. If the engine was destroyed the request is dropped, and if
 * the engine is not resumed the task stays pending for the resume hook; otherwise every body is
 * rebuilt and redrawn and the borders are created again.
 */
package com.belnevio.physicsengine;

class ResetTask implements Runnable {
    final CollisionWorld owner;

    ResetTask(CollisionWorld world) {
        owner = world;
    }

    @Override
    public void run() {
        if (owner.mEngineUtil.destroyed) {
            owner.pendingReset = null;
            return;
        }
        if (!owner.mEngineUtil.isResume()) return;
        owner.pendingReset = null;
        if (owner.bodies != null) {
            for (com.belnevio.physicsengine.CollisionBody body : owner.bodies) {
                body.reload();
                body.invalidate();
            }
        }
        owner.createBorders();
    }
}
