/*
 * Animates one or more named properties of a single element, or script variables, as described by
 * XML attributes. parse reads the attributes once into fields, and start later reads those fields
 * and, for each property name, has createAnimator build an Animator2. Each animator's start and
 * end come from the live value, from the inline values list or from the stage maps passed to the
 * constructor. View-type properties are driven through the target ElementView's expressions, and
 * other types through variables from the host's variable manager. parse must run before start,
 * otherwise propertyNames stays null and start does nothing.
 */
package ralneRia.animation;

import android.animation.TimeInterpolator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.belnevio.engine.lk_view.ElementView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.StatisticsUtils;
import ralneRia.element.TriggerListener;
import ralneRia.expression.ExpressionValue;
import ralneRia.provider.Variable;
import ralneRia.util.TextBuilder;

public class PropertyValueAnimation extends PropertyAnimation {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Milliseconds set by parse; duration already has the delay taken out, so delay plus duration
     * is the whole span that getTotalDuration reports.
     */
    private long delay;
    private long duration;
    private final ScriptContext host;
    /**
     * Index i picks the interpolator for keyframe i, and the last entry serves two-point
     * animations.
     */
    private ArrayList<String> interpolatorNames;
    /**
     * With two or more entries this list overrides the stage maps: the first entry is the start
     * and the last is the end.
     */
    private ArrayList<String> valueStrings;
    /**
     * Key times share the unit of duration and are divided by it to get fractions; this stays
     * empty unless the keys attribute has at least two entries.
     */
    private ArrayList<Float> keyTimes;
    /**
     * A null value or "view" in any case means element properties; anything else means variables.
     */
    private String propertyType;
    private String[] propertyNames;
    /**
     * Used both to find the target among the host's triggerables and as the second key into
     * valueMaps.
     */
    private final String resId;
    private String startKeyName = null;
    private String endKeyName = null;
    /**
     * Nested by stage name, then resId, then property name, ending in a value expression.
     */
    private final Map<String, Map<String, Map<String, String>>> valueMaps;

    public PropertyValueAnimation(ScriptContext host, @NonNull String resId, Map<String, Map<String, Map<String, String>>> valueMaps, String startKeyName, String endKeyName) {
        this.host = host;
        this.resId = resId;
        this.valueMaps = valueMaps;
        this.keyTimes = new ArrayList<>();
        this.startKeyName = startKeyName;
        this.endKeyName = endKeyName;
    }

    /**
     * Returns null only when the keyframe path builds no keyframes, and callers skip null. start
     * and end are the current values; end is replaced whenever a configured end exists, while a
     * configured start only decides between the keyframe path and the plain path.
     */
    private Animator2 createAnimator(String propertyName, float start, float end, boolean scaled) {
        // 1. 获取end值
        String endValueString = valueStrings != null && valueStrings.size() >= 2 ? valueStrings.get(valueStrings.size() - 1) : lookupValue(endKeyName, resId, propertyName);
        // Alpha is written as 0..1 in configuration but animated on a 0..255 scale, so
        // resolveValue multiplies it.
        boolean isAlpha = isViewProperty() && "alpha".equalsIgnoreCase(propertyName);
        if (!TextUtils.isEmpty(endValueString)) {
            end = resolveValue(endValueString, scaled, isAlpha);
        }
        // 2. 获取start值
        String startValueString = valueStrings != null && valueStrings.size() >= 2 ? valueStrings.get(0) : lookupValue(startKeyName, resId, propertyName);
        // Falls back to the current start, so with no configured start the equality test below
        // passes.
        float configuredStart = !TextUtils.isEmpty(startValueString) ? resolveValue(startValueString, scaled, isAlpha) : start;
        // 3. 获取动画时长
        long animDuration = duration;
        // 4. 创建动画
        Animator2 animator;
        // Keyframes are used only when the configured start equals the current start, at least
        // two key times were parsed and the duration is positive. Otherwise a two-point animation
        // runs from the current value to end.
        if (start == configuredStart && !keyTimes.isEmpty() && keyTimes.size() >= 2 && duration > 0) {
            // Example: keys "0,250,500", values "0,0.5,1" and duration 500 give keyframes at
            // fractions 0, 0.5 and 1.
            if (valueStrings != null && valueStrings.size() >= 2) {
                // 非常值!
                int loopCount = Math.min(keyTimes.size(), valueStrings.size());
                ArrayList<Keyframe2> keyframes = new ArrayList<>();
                for (int i = 0; i < loopCount; i++) {
                    float time = keyTimes.get(i);
                    float fraction = time / duration;
                    float valueFloat = resolveValue(valueStrings.get(i), scaled, isAlpha);
                    TimeInterpolator interpolator = createInterpolator(i);
                    Keyframe2 keyFrame2 = new Keyframe2(fraction, valueFloat, (long) time, interpolator);
                    keyframes.add(keyFrame2);
                }
                if (!keyframes.isEmpty()) {
                    // end is passed separately; on this path it is the last inline value.
                    animator = Animator2.ofKeyframes(host, keyframes, end);
                } else {
                    animator = null;
                }
            } else {
                // only the first and the last key time are used
                float firstTime = keyTimes.get(0);
                // Only the first and last interpolators are used here; any names in between are
                // ignored.
                float lastTime = keyTimes.get(keyTimes.size() - 1);
                float firstFraction = firstTime / duration;
                float lastFraction = lastTime / duration;
                TimeInterpolator firstInterpolator = createInterpolator(0);
                TimeInterpolator lastInterpolator = createInterpolator(interpolatorNames != null ? interpolatorNames.size() - 1 : 0);
                ArrayList<Keyframe2> keyframes = new ArrayList<>();
                // The live start and the resolved end are the values, so this path only retimes
                // the move between the first and last key times.
                keyframes.add(new Keyframe2(firstFraction, start, (long) firstTime, firstInterpolator));
                keyframes.add(new Keyframe2(lastFraction, end, (long) lastTime, lastInterpolator));
                animator = Animator2.ofKeyframes(host, keyframes, end);
            }
        } else {
            // configuredStart is not used on this path, so the animation always begins from the
            // current value.
            animator = Animator2.ofFloat(host, start, end);
            if (interpolatorNames != null) {
                animator.setInterpolator(createInterpolator(interpolatorNames.size() - 1));
            } else {
                animator.setInterpolator(createInterpolator(0));
            }
        }
        if (animator != null) {
            // The delay goes onto the animator, and the duration already excludes it.
            animator.setDuration(animDuration);
            animator.setStartDelay(delay);
        }
        return animator;
    }

    /**
     * Evaluates with 0 as the fallback, then applies the alpha factor before host scaling: "0.5"
     * for alpha at scale 2 gives 0.5 × 255 × 2 = 255.
     */
    private float resolveValue(String valueExpression, boolean scaled, boolean isAlpha) {
        float value = ExpressionValue.evaluate(host.getVariableManager(), valueExpression, 0.0).floatValue();
        if (isAlpha) {
            value *= 255f;
        }
        if (scaled) {
            value = value * host.getScale();
        }
        return value;
    }

    private TimeInterpolator createInterpolator(int index) {
        // An absent list, a negative index and an index past the end all fall back to the
        // "default" lookup.
        if (interpolatorNames == null || interpolatorNames.isEmpty()) {
            return interpolatorByName("default");
        }
        if (index > -1 && index < interpolatorNames.size()) {
            return interpolatorByName(interpolatorNames.get(index));
        }
        return interpolatorByName("default");
    }

    /**
     * Names must match exactly and are not trimmed, unlike property names. Any other string,
     * "default" included, returns null. "FastOutSlowIn" is served by FastOutSlowInInterpolator.
     */
    private TimeInterpolator interpolatorByName(String name) {
        switch (name) {
            case "Linear":
                return new LinearInterpolator();
            case "AnticipateOvershoot":
                return new AnticipateOvershootInterpolator();
            case "LinearOutSlowIn":
                return new LinearOutSlowInInterpolator();
            case "Accelerate":
                return new AccelerateInterpolator();
            case "AccelerateDecelerate":
                return new AccelerateDecelerateInterpolator();
            case "Decelerate":
                return new DecelerateInterpolator();
            case "Anticipate":
                return new AnticipateInterpolator();
            case "FastOutLinear":
                return new FastOutLinearInInterpolator();
            case "Bounce":
                return new BounceInterpolator();
            case "FastOutSlowIn":
                return new FastOutSlowInInterpolator();
        }
        return null;
    }

    /**
     * Returns null when the stage or the element has no entry, and createAnimator then keeps the
     * current value.
     */
    private String lookupValue(String stage, String resId, String propertyName) {
        // Map<stage, Map<resId, Map<propertyName, value>>>
        Map<String, Map<String, String>> map = valueMaps.get(stage);
        if (map != null) {
            Map<String, String> propertyMap = map.get(resId);
            if (propertyMap != null) {
                return propertyMap.get(propertyName);
            }
        }
        return null;
    }

    private boolean isViewProperty() {
        return propertyType == null || "view".equalsIgnoreCase(propertyType);
    }

    @Override
    public long getTotalDuration() {
        return delay + duration;
    }

    @Override
    public boolean parse(@NonNull XmlPullParser parser) {
        try {
            this.propertyType = parser.getAttributeValue("", "propertyType");
            String name = parser.getAttributeValue("", "property");
            if (name != null) {
                // "x, y" becomes the names "x" and "y".
                this.propertyNames = Arrays.stream(name.split(",")).map(String::trim).toArray(String[]::new);
                this.delay = Math.max(0L, com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "delay", 0L));
                this.duration = Math.max(0L, com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "duration", 1000L));
                // The cap comes before the delay is subtracted, so delay plus duration stays
                // within 1000 unless the delay alone exceeds it.
                if (duration > 1000) {
                    duration = 1000;
                }
                if (delay > 0) {
                    // Example: duration 1500 with delay 200 is capped to 1000 and then becomes
                    // 800; delay 1500 leaves duration 0.
                    this.duration = Math.max(0, duration - delay);
                }
                String interpolatorValue = parser.getAttributeValue("", "interpolators");
                if (!TextUtils.isEmpty(interpolatorValue)) {
                    this.interpolatorNames = new ArrayList<>(Arrays.asList(interpolatorValue.split(",")));
                }
                String keyTimesStr = parser.getAttributeValue("", "keys");
                String valuesStr = parser.getAttributeValue("", "values");
                if (keyTimesStr != null) {
                    String[] keyTimesArray = keyTimesStr.split(",");
                    // A single key is ignored and keyTimes keeps its previous contents.
                    if (keyTimesArray.length >= 2) {
                        // Float.parseFloat throws on a non-numeric entry, and the catch below
                        // handles it.
                        this.keyTimes = new ArrayList<>(Arrays.asList(keyTimesArray)).stream().map(Float::parseFloat).collect(Collectors.toCollection(ArrayList::new));
                    }
                }
                if (valuesStr != null) {
                    this.valueStrings = ExpressionValue.parseValues(valuesStr);
                }
                return true;
            }
        } catch (Exception e) {
            StatisticsUtils.sendParseFailedEvent(host.getTracker(), "PropertyValueAnimation", e);
        }
        return false;
    }

    @Override
    public void start(Bundle data) {
        // data may be null; its skipToEnd flag collapses each animator to zero delay and duration,
        // so the property jumps straight to its end value.
        if (this.propertyNames != null && this.propertyNames.length >= 1) {
            boolean skipToEnd = data != null && data.getBoolean("skipToEnd", false);
            if (isViewProperty()) {
                // The target is looked up by resId on every start; if it is missing or not an
                // ElementView, nothing animates and the variable branch is not reached either.
                TriggerListener targetView = host.getTriggeAbles().get(resId);
                if (targetView instanceof ElementView) {
                    for (String propertyName : propertyNames) {
                        ExpressionValue ev = ((ElementView) targetView).getExpressionByName(propertyName);
                        if (ev == null) {
                            host.getTracker().logVerbose("PropertyValueAnimation", TextBuilder.of("start resId=").append(resId).append(", propertyName=").append(propertyName).append(", expression is null! names=").append(String.join(",", this.propertyNames)).toString());
                        } else {
                            // The expression's current and end values seed the animator, and
                            // ev.isScaled decides whether configured values get the host scale.
                            Animator2 animator = createAnimator(propertyName, ev.getFloatValue(), ev.getEndFloatValue(), ev.isScaled());
                            float startValue = ev.getFloatValue();
                            Float endValue = animator == null ? null : animator.getAnimatedFraction();
                            host.getTracker().logVerbose("PropertyValueAnimation", TextBuilder.of("start resId=").append(resId).append(", propertyName=").append(propertyName).append(", start=").append(startValue).append(", end=").append(endValue).append(", animator=").append(animator != null).append(", names=").append(String.join(",", this.propertyNames)).toString());
                            if (animator == null) {
                                continue;
                            }
                            if (skipToEnd) {
                                animator.setStartDelay(0L);
                                animator.setDuration(0L);
                            }
                            ev.startAnimation(animator, null);
                        }
                    }
                    return;
                }
                return;
            }
            // Each variable's current value is passed as both start and end, so without configured
            // values it animates to itself, and configured values are never scaled.
            for (String propertyName : propertyNames) {
                Variable variable = host.getVariableManager().getOrCreate(propertyName);
                if (variable != null) {
                    float v = variable.getFloatValue();
                    Animator2 animator = createAnimator(propertyName, v, v, false);
                    if (animator != null) {
                        if (skipToEnd) {
                            animator.setStartDelay(0L);
                            animator.setDuration(0L);
                        }
                        variable.startAnimation(animator);
                    }
                }
            }
        }
    }
}
