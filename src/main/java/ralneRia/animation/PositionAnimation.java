package ralneRia.animation;

import ralneRia.element.EngineHost;

/**
 * Animates the extra offset of an element, scaled, from Position frames (x, y, time, easeExp).
 */
public class PositionAnimation extends KeyframeTicker {
    private final EngineHost mHost;

    public PositionAnimation(EngineHost host) {
        super("Position", true, "x", "y");
        mHost = host;
    }

    @Override
    protected void apply(float[] values) {
        mHost.setExtraTranslate(values[0], values[1]);
    }
}
