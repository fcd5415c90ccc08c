/*
 * Animates an element's width and height through keyframes read from Size children of a
 * SizeAnimation tag. onLoad parses each keyframe's size, time and easing into a list in document
 * order and keeps the largest time as the total duration. update finds the span around the given
 * time and interpolates with the earlier keyframe's interpolator. It pushes the size to the target
 * only when that size changed. update relies on the keyframes being in ascending time order.
 */
package ralneRia.animation;

import android.animation.TimeInterpolator;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.easing.EaseFunctionManager;
import ralneRia.element.EngineHost;
import ralneRia.expression.ExpressionValue;

public class SizeAnimation extends Ticker {

    /**
     * The largest keyframe time seen by onLoad.
     */
    private long totalDuration;

    private EngineHost animationTarget;

    private ArrayList<SizeKeyframe> keyframes;
    /**
     * The last size sent to the target; -1 at first, so the first update normally sends a size.
     */
    private float lastWidth;
    private float lastHeight;

    public SizeAnimation(EngineHost animationTarget) {
        super();
        this.animationTarget = animationTarget;
        keyframes = new ArrayList<>();
        lastWidth = -1;
        lastHeight = -1;
    }

    @Override
    public long getTotalDuration() {
        return totalDuration;
    }

    @Override
    public void update(long time) {
        int count = keyframes.size();
        long lastTime = 0;

        float lastFrameWidth = 0f;
        float lastFrameHeight = 0f;
        TimeInterpolator lastInterpolator = null;
        for (int i = 0; i < count; i++) {
            SizeKeyframe frame = keyframes.get(i);
            if (time > frame.time) {
                lastFrameWidth = frame.width.getFloatValue();
                lastFrameHeight = frame.height.getFloatValue();
                lastTime = frame.time;
                lastInterpolator = frame.interpolator;
                continue;
            }
            float newWidth;
            float newHeight;
            if (time == frame.time) {
                // An exact hit uses the keyframe size without interpolation. The boxed equals
                // compares bit patterns, so NaN matches NaN.
                if (!Float.valueOf(frame.width.getFloatValue()).equals(lastWidth) || !Float.valueOf(frame.height.getFloatValue()).equals(lastHeight)) {
                    animationTarget.setAnimationSize(frame.width.getFloatValue(), frame.height.getFloatValue());
                    lastWidth = frame.width.getFloatValue();
                    lastHeight = frame.height.getFloatValue();
                }
                break;
            }
            // Never zero here, because time is strictly after lastTime. Example: the previous
            // frame is 50×20 at 100 and this one is 150×60 at 300; time 200 gives p 0.5 and, with
            // no interpolator, 100×40.
            float duration = (frame.time - lastTime);
            float moveDuration = time - lastTime;
            float p = (float) moveDuration / duration;
            // The earlier keyframe's interpolator shapes the span that leads to the next keyframe.
            if (lastInterpolator != null) {
                p = lastInterpolator.getInterpolation(p);
            }
            float xm = frame.width.getFloatValue() - lastFrameWidth;
            newWidth = lastFrameWidth + xm * p;
            float ym = frame.height.getFloatValue() - lastFrameHeight;
            newHeight = lastFrameHeight + ym * p;

            if (!Float.valueOf(newWidth).equals(lastWidth) || !Float.valueOf(newHeight).equals(lastHeight)) {
                animationTarget.setAnimationSize(newWidth, newHeight);
                lastWidth = newWidth;
                lastHeight = newHeight;
            }
            break;
        }
    }

    @Override
    protected boolean onLoad(XmlPullParser xmlPullParser) throws Throwable {
        while (true) {
            int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return false;
            } else {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Size".equalsIgnoreCase(xmlPullParser.getName())) {
                        SizeKeyframe lastKeyframe = null;
                        ExpressionValue widthValue = new ExpressionValue(animationTarget.getEngineUtil(), null, xmlPullParser.getAttributeValue(null, "w"), 0, null, true);
                        ExpressionValue heightValue = new ExpressionValue(animationTarget.getEngineUtil(), null, xmlPullParser.getAttributeValue(null, "h"), 0, null, true);

                        ExpressionValue timeValue = new ExpressionValue(animationTarget.getEngineUtil(), null, xmlPullParser.getAttributeValue(null, "time"), 0, null, false);
                        String easeFunctionExpression = xmlPullParser.getAttributeValue(null, "easeExp");

                        if (timeValue.getFloatValue() > totalDuration) {
                            totalDuration = (long) timeValue.getFloatValue();
                        }

                        if (!keyframes.isEmpty()) {
                            lastKeyframe = keyframes.get(keyframes.size() - 1);
                        }
                        if (lastKeyframe != null) {
                            float deltaWidth = Math.abs(widthValue.getFloatValue() - lastKeyframe.width.getFloatValue());
                            float deltaHeight = Math.abs(heightValue.getFloatValue() - lastKeyframe.height.getFloatValue());

                            // Example: density 3 with a 500 ms gap gives a limit of 60, so a
                            // change of 60 or more logs a warning; the keyframe is still kept.
                            float changeTime = Math.abs(((long) timeValue.getFloatValue()) - lastKeyframe.time) / 1000f;
                            float maxDuration = 40 * animationTarget.getEngineUtil().getDensity() * changeTime;
                            if (deltaWidth >= maxDuration || deltaHeight >= maxDuration) {
                                animationTarget.getEngineUtil().logWarning("SizeAnimation", "sizeAnimation deltaW " + deltaWidth + " deltaH " + deltaHeight + " during " + changeTime + " is too large");
                            }
                        }

                        TimeInterpolator timeInterpolator = EaseFunctionManager.getInstance().getEaseFunction2(animationTarget.getEngineUtil().variableManager, easeFunctionExpression);

                        // Fractional times are truncated, so 120.7 becomes 120.
                        long keyTime = (long) timeValue.getFloatValue();
                        SizeKeyframe sizeKeyframe = new SizeKeyframe(widthValue, heightValue, keyTime, timeInterpolator);

                        keyframes.add(sizeKeyframe);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("SizeAnimation".equalsIgnoreCase(xmlPullParser.getName())) {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * The sizes stay as expressions and are read through getFloatValue on every update rather than
     * being cached here.
     */
    private static class SizeKeyframe {
        ExpressionValue width;
        ExpressionValue height;
        long time;
        TimeInterpolator interpolator;

        public SizeKeyframe(ExpressionValue width, ExpressionValue height, long time, TimeInterpolator interpolator) {
            this.width = width;
            this.height = height;
            this.time = time;
            this.interpolator = interpolator;
        }
    }
}
