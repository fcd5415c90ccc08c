/*
 * Keeps the EngineView it was built with and forwards every spring update, with its value and
 * velocity, to EngineView's static applyBlurAlpha for that view.
 */
package ralneRia.animation;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.belnevio.engine.lk_view.EngineView;

/**
 * Hands each frame of the blur overlay's spring to EngineView.applyBlurAlpha.
 */
public class BlurAlphaUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    private final EngineView mEngineView;

    public BlurAlphaUpdateListener(EngineView engineView) {
        mEngineView = engineView;
    }

    @Override
    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        EngineView.applyBlurAlpha(mEngineView, animation, value, velocity);
    }
}
