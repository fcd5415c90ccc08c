/*
 * Per-frame tick for the world's animator: each update advances the physics by the shared time
 * step with 5 velocity and 5 position iterations and no particle iterations, then moves every body
 * view to its body's new position. Once releaseResources clears the world, updates do nothing.
 */
package com.belnevio.physicsengine;

import android.animation.ValueAnimator;

import java.util.Iterator;

class StepListener implements ValueAnimator.AnimatorUpdateListener {
    final CollisionWorld owner;

    StepListener(CollisionWorld world) {
        owner = world;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if(owner.world == null) {
            return;
        }
        owner.world.step(com.garberex.appcompat.cardlist.SharedHelpers.timeStep, 5, 5, 0);
        if(owner.bodies == null) {
            return;
        }
        Iterator<com.belnevio.physicsengine.CollisionBody> iterator = owner.bodies.iterator();
        while(iterator.hasNext()) {
            com.belnevio.physicsengine.CollisionBody body = iterator.next();
            body.syncViewWithBody();
        }
    }
}
