/*
 * Checks a LiquidWorld built without a drawing surface, under Robolectric: how many liquid
 * particles it holds and what gravity it applies. setUp gives the builder a GLView that does
 * nothing except hand back the test application's context and a null view, and it turns on custom
 * gravity. Each test drives the world through its public calls and reads the result back, gravity
 * through the renderer's acquire and release pair.
 */
package com.oplus.liquidfun.liquidworld;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.google.fpl.liquidfun.World;
import com.oplus.liquidfun.liquidworld.render.GLRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LiquidWorld on the Java liquidfun stand-in: liquid counts and gravity, without a GL surface. */
@RunWith(RobolectricTestRunner.class)
public class LiquidWorldTest {
    private LiquidWorld mWorld;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        // No GL surface is ever made, so init, pause, resume and debug are empty; getContext is
        // the only method that gives the builder anything real.
        mWorld = new LiquidWorld.Builder(new GLView() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public View getView() {
                return null;
            }

            @Override
            public void init(GLRenderer renderer) {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void setDebug(boolean debug) {
            }
        }).setEnableCustomGravity(true).build();
    }

    @Test
    public void addLiquidsTopsUpToTheRequestedCountAndSetLiquidsRemovesTheRest() {
        mWorld.addLiquids(0);
        assertEquals(0, mWorld.getParticleCount());
        // After a request for zero particles, asking for 100 is expected to bring the count to
        // exactly 100.
        mWorld.addLiquids(100);
        assertEquals(100, mWorld.getParticleCount());
        mWorld.setLiquids(30);
        assertEquals(30, mWorld.getParticleCount());
        // A negative target is expected to empty the world, reading back 0 rather than failing.
        mWorld.setLiquids(-5);
        assertEquals(0, mWorld.getParticleCount());
    }

    @Test
    public void gravityIsScaledByTheClampedRatio() {
        mWorld.setGravityRatio(0.5f);
        mWorld.setGravity(0f, -10f);
        // The ratio set before the gravity still applies: 0.5 × -10 gives -5.
        assertEquals(-5f, gravityY(), 0f);
        // A ratio of 3 is expected to clamp to 1 and to re-apply to the gravity already stored, so
        // the same -10 reads back unscaled.
        mWorld.setGravityRatio(3f);
        assertEquals(-10f, gravityY(), 0f);
    }

    private float gravityY() {
        // The world is read only between acquireWorld and releaseWorld; the finally keeps the
        // release paired with the acquire even if a read throws.
        World world = mWorld.getRenderer().acquireWorld();
        try {
            return world.getGravity().getY();
        } finally {
            mWorld.getRenderer().releaseWorld();
        }
    }
}
