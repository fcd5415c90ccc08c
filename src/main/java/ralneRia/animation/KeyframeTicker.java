/*
 * Parses a run of frame tags into Frame records. On each step it finds the two frames around the
 * current time, interpolates each attribute linearly with optional easing, and hands the result to
 * the subclass's apply. The largest frame time becomes the pass length that Ticker uses to wrap or
 * stop the animation. Frame expressions are evaluated again on every update, so values built from
 * variables follow those variables.
 */
package ralneRia.animation;

import android.animation.TimeInterpolator;

import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.easing.EaseFunctionManager;
import ralneRia.expression.ExpressionValue;

/**
 * A ticker over child frame tags, each with a "time" in milliseconds, an optional "easeExp" and
 * one expression per animated attribute. Frames keep document order, so their times should
 * ascend. Between two frames the values move from the earlier to the later, eased by the earlier
 * frame's easing; before the first frame its values hold, and so do the last frame's after it.
 * The values reach apply only when one of them changed.
 */
abstract class KeyframeTicker extends Ticker {
    private final String mFrameTag;
    private final String[] mAttributes;
    /**
     * Applies to each attribute expression; the time expression is never scaled.
     */
    private final boolean mScaled;
    private final ArrayList<Frame> mFrames = new ArrayList<>();
    private long mTotalDuration;
    /**
     * Null until the first update, so the first update always reaches apply.
     */
    private float[] mLastValues;

    KeyframeTicker(String frameTag, boolean scaled, String... attributes) {
        mFrameTag = frameTag;
        mScaled = scaled;
        mAttributes = attributes;
    }

    protected abstract void apply(float[] values);

    @Override
    public long getTotalDuration() {
        return mTotalDuration;
    }

    @Override
    protected boolean onLoad(XmlPullParser parser) throws Throwable {
        // The tag the parser stands on closes the frame list; child tags with other names are
        // passed over.
        String endTag = parser.getName();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                // Reaching the end of the document without the closing tag drops the animation.
                return false;
            }
            if (type == XmlPullParser.START_TAG && mFrameTag.equalsIgnoreCase(parser.getName())) {
                ExpressionValue[] values = new ExpressionValue[mAttributes.length];
                for (int i = 0; i < mAttributes.length; i++) {
                    values[i] = new ExpressionValue(mEngine, null, parser.getAttributeValue(null, mAttributes[i]), 0, null, mScaled);
                }
                // The time is evaluated once, here, and truncated to whole milliseconds.
                long time = (long) new ExpressionValue(mEngine, null, parser.getAttributeValue(null, "time"), 0, null, false).getFloatValue();
                TimeInterpolator easing = EaseFunctionManager.getInstance().getEaseFunction2(mEngine.getVariableManager(), parser.getAttributeValue(null, "easeExp"));
                mFrames.add(new Frame(values, time, easing));
                // The largest time, not the last one, sets the duration, so frames out of order
                // still give the full span.
                mTotalDuration = Math.max(mTotalDuration, time);
            } else if (type == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(parser.getName())) {
                // A tag that holds no frames is rejected.
                return !mFrames.isEmpty();
            }
        }
    }

    @Override
    public void update(long time) {
        if (mFrames.isEmpty()) {
            return;
        }
        Frame previous = null;
        Frame next = null;
        for (Frame frame : mFrames) {
            // next becomes the first frame at or after the time, and previous the last frame
            // before it.
            if (time <= frame.time) {
                next = frame;
                break;
            }
            previous = frame;
        }
        float[] values = new float[mAttributes.length];
        // Before the first frame, after the last, or between two frames at the same time, one
        // frame's values are used as they stand; the equal-time check also avoids dividing by
        // zero.
        if (next == null || previous == null || next.time == previous.time) {
            Frame held = next != null ? next : previous;
            for (int i = 0; i < values.length; i++) {
                values[i] = held.values[i].getFloatValue();
            }
        } else {
            // With frames at 500 ms (x 0) and 1000 ms (x 100), time 700 gives p = 200 / 500 = 0.4,
            // and without easing x = 40.
            float p = (float) (time - previous.time) / (next.time - previous.time);
            if (previous.easing != null) {
                p = previous.easing.getInterpolation(p);
            }
            for (int i = 0; i < values.length; i++) {
                float from = previous.values[i].getFloatValue();
                values[i] = from + (next.values[i].getFloatValue() - from) * p;
            }
        }
        // A fresh array is compared element by element, so an unchanged frame skips apply.
        if (!Arrays.equals(values, mLastValues)) {
            mLastValues = values;
            apply(values);
        }
    }

    private static class Frame {
        final ExpressionValue[] values;
        final long time;
        final TimeInterpolator easing;

        Frame(ExpressionValue[] values, long time, TimeInterpolator easing) {
            this.values = values;
            this.time = time;
            this.easing = easing;
        }
    }
}
