/*
 * Hosts a Lottie animation inside a theme element and keeps its playback in step with the play
 * expression, the engine's resume state and the element's visibility. parseElement reads progress
 * bounds, loop settings and the animation source from attributes, collects nested Trigger tags,
 * and only at its end tag attaches the animator listener and the play expression. applyPlayState
 * weighs all three conditions to play, resume or pause, while the pause paths record state 2 and
 * fire the animationPause trigger. setState mirrors the state into engine variables, and
 * performAction lets scripts change the source, progress range and loop mode at run time.
 */
package com.belnevio.engine.lk_view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Animatable;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;
import ralneRia.trigger.TriggerAction;
import ralneRia.util2.ColorParser;

public class LottieElementView extends ElementView implements Animatable {
    /**
     * Fills the whole element; every playback and progress call goes to this view.
     */
    private final LottieAnimationView animationView;
    private boolean playWhenVisible = true;
    /**
     * Starts at 0; each pause path here sets 2 and a resume through applyPlayState sets 1.
     */
    private int state = 0;
    /**
     * Stays null until a Trigger tag parses successfully, which dispatchTrigger checks first.
     */
    private List<TriggerAction> triggers;

    public LottieElementView(ThemeEngine engine) {
        super(engine);
        LottieAnimationView lottieAnimationView = new LottieAnimationView(engine.context);
        this.animationView = lottieAnimationView;
        addView(lottieAnimationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mEngineUtil.registerAnimatable(this);
    }

    /**
     * Fires every parsed trigger whose matches call accepts the action name, in parse order.
     */
    final void dispatchTrigger(String action) {
        List<TriggerAction> list = this.triggers;
        if (list == null) {
            return;
        }
        this.mEngineUtil.log("Lottie", "onTrigger action=" + action);
        for (TriggerAction trigger : list) {
            if (trigger.matches(action, false)) {
                trigger.trigger();
            }
        }
    }

    private void applyPlayState() {
        // Playback needs all three: the play expression above zero, the engine resumed and this
        // view visible; failing any one pauses a running animation.
        if (this.playWhenVisible && this.mEngineUtil.isResume() && getVisibility() == View.VISIBLE) {
            // An animation already running is left alone so repeated calls do not restart it.
            if (this.animationView.isAnimating()) {
                return;
            }
            // After a pause the animation resumes where it stopped and reports animationResume;
            // otherwise playAnimation starts it without changing state here.
            if (this.state == 2) {
                this.animationView.resumeAnimation();
                setState(1);
                dispatchTrigger("animationResume");
                return;
            }
            this.animationView.playAnimation();
        } else if (this.animationView.isAnimating()) {
            this.animationView.pauseAnimation();
            setState(2);
            dispatchTrigger("animationPause");
        }
    }

    private void setLoopMode(String loopMode) {
        // 2 and 1 are ValueAnimator.REVERSE and RESTART, so any text other than "reverse" restarts
        // each loop.
        if ("reverse".equals(loopMode)) {
            this.animationView.setRepeatMode(2);
        } else {
            this.animationView.setRepeatMode(1);
        }
    }

    private void setMaxProgress(String progress) {
        try {
            float rawValue = ExpressionValue.evaluate(this.mEngineUtil.variableManager, progress, 1.0).floatValue();
            // Progress is a 0-1 fraction, so an expression giving 1.4 becomes 1.0; evaluation
            // errors are logged and leave the bound unchanged.
            float value = ColorParser.clamp(rawValue, 0.0f, 1.0f);
            this.animationView.setMaxProgress(value);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.create("setMaxProgress failed! "), "Engine", "Lottie");
        }
    }

    private void setMinProgress(String progress) {
        try {
            float rawValue = ExpressionValue.evaluate(this.mEngineUtil.variableManager, progress, 0.0).floatValue();
            float value = ColorParser.clamp(rawValue, 0.0f, 1.0f);
            this.animationView.setMinProgress(value);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.create("setMinProgress failed! "), "Engine", "Lottie");
        }
    }

    private void setSrc(String src) {
        this.mEngineUtil.log("Lottie", "setSrc src=" + src);
        // An empty or null source stops the current animation instead of loading a file.
        if (TextUtils.isEmpty(src)) {
            this.animationView.cancelAnimation();
            return;
        }
        try {
            // The path is resourceDir followed by src, so src is taken relative to resourceDir; a
            // missing file is logged and the view keeps its previous animation.
            FileInputStream iStream = new FileInputStream(this.mEngineUtil.resourceDir + src);
            this.animationView.setAnimation(iStream, null);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.create("setAnimation failed! "), "Engine", "Lottie");
        }
    }

    // Publishes <name>.state and <name>.isPlaying as variables
    final void setState(int newState) {
        // Unchanged states return early, so variables are written only on real transitions.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        // For an element named "anim", state 2 writes anim.state as "2" and anim.isPlaying as "0";
        // isPlaying is "1" only for state 1, and unnamed elements publish nothing.
        if (getName() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getName());
            sb.append(".state");
            this.mEngineUtil.variableManager.setValue(sb.toString(), String.valueOf(newState));
            String key = getName() + ".isPlaying";
            String playing = "0";
            if (newState == 1) {
                playing = "1";
            }
            this.mEngineUtil.variableManager.setValue(key, playing);
        }
    }

    @Override
    public void onDestroy() {
        // Dropping triggers first means any later dispatch finds no list and does nothing.
        this.triggers = null;
        this.animationView.removeAllAnimatorListeners();
        this.animationView.removeAllLottieOnCompositionLoadedListener();
        this.animationView.removeAllUpdateListeners();
        this.animationView.cancelAnimation();
    }

    @Override
    public void onExpressionChange(String name, float value) {
        // loopCount returns here without reaching super.onExpressionChange.
        if ("loopCount".equals(name)) {
            int iValue = (int) value;
            // A positive count is truncated, so 2.7 sets a repeat count of 2; zero or below sets
            // -1 for endless repetition and re-checks playback.
            if (value > 0.0f) {
                this.animationView.setRepeatCount(iValue);
            } else {
                this.animationView.setRepeatCount(-1);
                applyPlayState();
            }
            return;
        }
        if ("play".equals(name)) {
            // Any value above zero enables playback; the change then also goes on to super.
            this.playWhenVisible = value > 0.0f;
            applyPlayState();
        }
        super.onExpressionChange(name, value);
    }

    @Override
    public void onPause() {
        // Engine pause stops playback regardless of the play expression; onResume lets
        // applyPlayState decide again.
        this.animationView.pauseAnimation();
        setState(2);
        dispatchTrigger("animationPause");
    }

    @Override
    public void onResume() {
        applyPlayState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            applyPlayState();
        } else {
            // Any visibility other than VISIBLE pauses and reports animationPause.
            this.animationView.pauseAnimation();
            setState(2);
            dispatchTrigger("animationPause");
        }
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String name) throws Throwable {
        parseBaseElement(parser);
        String progress = parser.getAttributeValue(null, "progress");
        if (progress != null) {
            // Initial progress is clamped into 0-1 before being applied.
            float rawValue = ExpressionValue.evaluate(this.mEngineUtil.variableManager, progress, 0.0).floatValue();
            float value = ColorParser.clamp(rawValue, 0.0f, 1.0f);
            this.animationView.setProgress(value);
        }
        String minProgress = parser.getAttributeValue(null, "minProgress");
        if (minProgress != null) {
            setMinProgress(minProgress);
        }
        String maxProgress = parser.getAttributeValue(null, "maxProgress");
        if (maxProgress != null) {
            setMaxProgress(maxProgress);
        }
        String loopCount = parser.getAttributeValue(null, "loopCount");
        if (loopCount != null) {
            // The expression is not kept in a field; this element is its listener, so values
            // arrive in onExpressionChange under the name loopCount.
            new ExpressionValue(this.mEngineUtil, "loopCount", loopCount, 1.0f, this, false);
        }
        String loopMode = parser.getAttributeValue(null, "loopMode");
        if (loopMode != null) {
            // loopMode and src are string expressions whose listeners forward each new text to
            // setLoopMode and setSrc.
            new StringExpression(this.mEngineUtil.getVariableManager(), loopMode, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String text) {
                    LottieElementView.this.setLoopMode(text);
                }
            });
        }
        String src = parser.getAttributeValue(null, "src");
        if (src != null) {
            new StringExpression(this.mEngineUtil.getVariableManager(), src, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String imgExpression) {
                    LottieElementView.this.setSrc(imgExpression);
                }
            });
        }
        // play is only read here; its expression is created once the end tag is reached.
        String play = parser.getAttributeValue(null, "play");
        // Reaching the document end without this element's end tag returns false.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Only Trigger children are collected; other nested tags are passed over.
                if ("Trigger".equals(tag)) {
                    TriggerAction action = new TriggerAction(this.mEngineUtil);
                    if (action.parseTrigger(parser, tag)) {
                        if (this.triggers == null) {
                            this.triggers = new ArrayList<>();
                        }
                        this.triggers.add(action);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && name != null && name.equalsIgnoreCase(parser.getName())) {
                // The listener and the play expression are attached only after every Trigger child
                // has been parsed.
                this.animationView.addAnimatorListener(new LottieAnimatorListener(this));
                if (play != null) {
                    new ExpressionValue(this.mEngineUtil, "play", play, 1.0f, this, false);
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void performAction(String action, Map<String, String> params) {
        this.mEngineUtil.log("Lottie", "performAction action=" + action + " params=" + params);
        if ("setSrc".equals(action)) {
            setSrc(params.get("value"));
        } else if ("progress".equals(action)) {
            String progress = params.get("value");
            float value = ExpressionValue.evaluate(this.mEngineUtil.variableManager, progress, 0.0).floatValue();
            this.animationView.setProgress(value);
        } else if ("maxProgress".equals(action)) {
            String progress = params.get("value");
            if (progress != null) {
                setMaxProgress(progress);
            }
        } else if ("minProgress".equals(action)) {
            String progress = params.get("value");
            if (progress != null) {
                setMinProgress(progress);
            }
        } else if ("setMinAndMaxProgress".equals(action)) {
            String minProgress = params.get("min");
            String maxProgress = params.get("max");
            // Both min and max are needed; with either missing the action is ignored, and each is
            // clamped into 0-1 separately.
            if (minProgress != null && maxProgress != null) {
                try {
                    float minRawValue = ExpressionValue.evaluate(this.mEngineUtil.variableManager, minProgress, 0.0).floatValue();
                    float maxRawValue = ExpressionValue.evaluate(this.mEngineUtil.variableManager, maxProgress, 1.0).floatValue();
                    float minValue = ColorParser.clamp(minRawValue, 0.0f, 1.0f);
                    float maxValue = ColorParser.clamp(maxRawValue, 0.0f, 1.0f);
                    this.animationView.setMinAndMaxProgress(minValue, maxValue);
                } catch (Exception e) {
                    ErrorLog.logError(e, TextBuilder.create("setMinAndMaxProgress failed! "), "Engine", "Lottie");
                }
            }
        } else if ("loopMode".equals(action)) {
            String mode = params.get("value");
            // Evaluated once when the action runs, then mapped the same way as the loopMode
            // attribute.
            String loopMode = StringExpression.evaluate(this.mEngineUtil.variableManager, mode);
            setLoopMode(loopMode);
        } else {
            // Unknown actions fall through to the base element.
            super.performAction(action, params);
        }
    }
}
