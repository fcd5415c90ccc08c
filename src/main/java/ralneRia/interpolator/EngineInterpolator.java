package ralneRia.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The engine's standard easing curves by type: 0 linear, 1 ease out (fast start, slow settle),
 * 2 ease in and out, 3 ease in. Other types are linear.
 */
public class EngineInterpolator implements Interpolator {
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_EASE_OUT = 1;
    public static final int TYPE_EASE_IN_OUT = 2;
    public static final int TYPE_EASE_IN = 3;

    private final Interpolator mCurve;

    public EngineInterpolator(int type) {
        switch (type) {
            case TYPE_EASE_OUT:
                mCurve = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
                break;
            case TYPE_EASE_IN_OUT:
                mCurve = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
                break;
            case TYPE_EASE_IN:
                mCurve = new PathInterpolator(0.4f, 0f, 1f, 1f);
                break;
            default:
                mCurve = null;
                break;
        }
    }

    @Override
    public float getInterpolation(float input) {
        return mCurve == null ? input : mCurve.getInterpolation(input);
    }
}
