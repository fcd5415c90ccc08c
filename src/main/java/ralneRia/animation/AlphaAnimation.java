package ralneRia.animation;

import ralneRia.element.EngineHost;

/**
 * Animates the extra alpha of an element, 0 to 255, from Alpha frames (a, time, easeExp).
 */
public class AlphaAnimation extends KeyframeTicker {
    private final EngineHost mHost;

    public AlphaAnimation(EngineHost host) {
        super("Alpha", false, "a");
        mHost = host;
    }

    @Override
    protected void apply(float[] values) {
        mHost.setExtraAlpha(values[0]);
    }
}
