/*
 * Packs a deferred call into a Runnable by pairing an int action code with a target object. run
 * switches on the code: 0 to 4 cast the target to PhysicsWorld and call the matching static
 * PhysicsWorld method, and anything else is handed to SettingsObserver. Each constructor fixes the
 * pairing of code and target type that those casts depend on.
 */
package com.oplus.physicsengine.engine;

public final class PhysicsWorldTask implements Runnable {
    public final int action;
    public final Object target;

    /**
     * Action 5 has no case of its own, so it reaches the default branch, the only one that treats
     * the target as a SettingsObserver.
     */
    public PhysicsWorldTask(PhysicsWorld.SettingsObserver settingsObserver) {
        this.action = 5;
        this.target = settingsObserver;
    }

    /**
     * action should be 0 to 4. Any other value reaches the default branch, which casts target to
     * SettingsObserver and throws ClassCastException for a PhysicsWorld.
     */
    public PhysicsWorldTask(PhysicsWorld physicsWorld, int action) {
        this.action = action;
        this.target = physicsWorld;
    }

    @Override
    public final void run() {
        // Every branch returns right after its single call, so exactly one handler runs for each
        // run().
        switch (this.action) {
            case 0:
                PhysicsWorld.runActionZero((PhysicsWorld) this.target);
                return;
            case 1:
                PhysicsWorld.runActionOne((PhysicsWorld) this.target);
                return;
            case 2:
                PhysicsWorld.runActionTwo((PhysicsWorld) this.target);
                return;
            case 3:
                PhysicsWorld.runActionThree((PhysicsWorld) this.target);
                return;
            case 4:
                PhysicsWorld.runActionFour((PhysicsWorld) this.target);
                return;
            default:
                PhysicsWorld.SettingsObserver.handleSettingsChange((PhysicsWorld.SettingsObserver) this.target);
                return;
        }
    }
}
