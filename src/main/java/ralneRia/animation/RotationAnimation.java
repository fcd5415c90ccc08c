package ralneRia.animation;

import ralneRia.element.EngineHost;

/**
 * Animates the extra rotation of an element in degrees, from Rotation frames (angle, time, easeExp).
 */
public class RotationAnimation extends KeyframeTicker {
    private final EngineHost mHost;

    public RotationAnimation(EngineHost host) {
        super("Rotation", false, "angle");
        mHost = host;
    }

    @Override
    protected void apply(float[] values) {
        mHost.setExtraRotation(values[0]);
    }
}
