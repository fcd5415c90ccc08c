/* Stand-in for a class of the OEM physics-animation engine (com.oplus.physicsengine) that this copy lacks and
 * no registry serves, written from its callers Mover, PhysicsWorldTask and DispatchTask. */
package com.oplus.physicsengine.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the movers attached to it. This stand-in runs no simulation: the world's posted actions and
 * the settings observer's change handler have nothing to update.
 */
public class PhysicsWorld {
    private final List<Mover> mMovers = new ArrayList<>();

    /** Settings watcher of the world; nothing here reads settings. */
    public static class SettingsObserver {
        public static void handleSettingsChange(SettingsObserver observer) {
        }
    }

    public static void attachMover(PhysicsWorld world, Mover mover) {
        if (!world.mMovers.contains(mover)) {
            world.mMovers.add(mover);
            mover.setLinkedToBody(true);
        }
    }

    public static void runActionZero(PhysicsWorld world) {
    }

    public static void runActionOne(PhysicsWorld world) {
    }

    public static void runActionTwo(PhysicsWorld world) {
    }

    public static void runActionThree(PhysicsWorld world) {
    }

    public static void runActionFour(PhysicsWorld world) {
    }

    public List<Mover> getMovers() {
        return mMovers;
    }
}
