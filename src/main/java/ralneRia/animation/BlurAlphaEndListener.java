/*
 * Keeps the EngineView it was built with and forwards the spring's end callback, with its cancel
 * flag, final value and velocity, to EngineView's static resetBlurAlpha for that view.
 */
package ralneRia.animation;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.belnevio.engine.lk_view.EngineView;

/**
 * Hands the end (or cancel) of the blur overlay's spring to EngineView.resetBlurAlpha.
 */
public class BlurAlphaEndListener implements DynamicAnimation.OnAnimationEndListener {
    private final EngineView mEngineView;

    public BlurAlphaEndListener(EngineView engineView) {
        mEngineView = engineView;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        EngineView.resetBlurAlpha(mEngineView, animation, canceled, value, velocity);
    }
}
