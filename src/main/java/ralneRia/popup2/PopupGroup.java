/*
 * Fades a group element in and out when its show expression changes, and runs its Trigger children
 * for "show" or "hide" once a fade completes. onExpressionChange cancels any running animator,
 * then starts a ValueAnimator from the current extra alpha toward 255 or 0; the show and hide
 * listener classes apply each frame's alpha and, at the end, dispatch the action through
 * dispatchAction. The animator field holds the one fade currently running. parseBaseElement reads
 * the show and animDuration attributes, and parseChild collects Trigger children.
 */
package ralneRia.popup2;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.belnevio.engine.lk_view.GroupElement;

import ralneRia.clock.ThemeEngine;
import ralneRia.trigger.TriggerAction;
import ralneRia.expression.ExpressionValue;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Group that fades in and out following its show expression.
 */
public class PopupGroup extends GroupElement {

    private List<TriggerAction> triggers;
    private ValueAnimator animator;
    private ExpressionValue showExpr;
    /**
     * Full fade length in milliseconds for a whole 0-to-255 swing; replaced by the animDuration
     * value in onExpressionChange.
     */
    private long animDuration = 500;

    public PopupGroup(ThemeEngine engine) {
        super(engine);

        // Starts fully transparent so the first show fades in from zero.
        setExtraAlpha(0);
    }

    /**
     * Runs each trigger whose matches(action, false) is true, in list order; with no Trigger
     * children nothing is logged or run.
     */
    static void dispatchAction(PopupGroup group, String action) {
        List<TriggerAction> triggers = group.triggers;
        if (triggers != null) {
            group.mEngineUtil.log("PopupGroup", "onTrigger action=" + action);
            for (TriggerAction trigger : triggers) {
                if (trigger.matches(action, false)) {
                    trigger.trigger();
                }
            }
        }
    }

    @Override
    public void onExpressionChange(String name, float value) {

        if ("show".equals(name)) {
            if (value > 0) {
                // check animatorSet
                if (this.animator != null) {
                    // Stops any running fade so two animators never set the alpha; its end
                    // listener is removed first so cancel does not run it.
                    this.animator.removeAllListeners();
                    this.animator.cancel();
                    this.animator = null;
                }

                // Coming from hidden, the fade starts at alpha 0; an already visible group at 254
                // or more snaps to 255 and returns without animating, so no "show" action is
                // dispatched then.
                if (getVisibility() < 1) {
                    // set extra alpha as 0 to perform alpha-in animation
                    setExtraAlpha(0);
                    setVisibility(1.0F);
                } else if (this.mExtraAlpha >= 254) {
                    setExtraAlpha(255);
                    return;
                }

                ValueAnimator animator = ValueAnimator.ofFloat(this.mExtraAlpha, 255);
                // The duration is scaled by the distance left, so a resumed fade keeps the same
                // speed: with 500 ms and alpha 51, 500 * (255 - 51) / 255 = 400 ms.
                animator.setDuration((long) (this.animDuration * (255 - this.mExtraAlpha) / 255));
                animator.setInterpolator(new FastOutSlowInInterpolator());
                animator.addUpdateListener(new ShowAlphaListener(this));
                animator.addListener(new ShowEndListener(this));
                this.animator = animator;

                animator.start();
            } else {
                // check animatorSet
                if (this.animator != null) {
                    // As in the show branch, listeners go first so the cancelled fade-in does not
                    // dispatch "show".
                    this.animator.removeAllListeners();
                    this.animator.cancel();
                    this.animator = null;
                }

                // Fades out only when visibility is not negative and alpha is at least 1;
                // otherwise hides at once with no animation and no "hide" action. At alpha 51 and
                // 500 ms, the fade lasts 500 * 51 / 255 = 100 ms.
                if (!(getVisibility() < 0) && !(this.mExtraAlpha < 1)) {
                    ValueAnimator animator = ValueAnimator.ofFloat(this.mExtraAlpha, 0);
                    animator.setDuration((long) (this.animDuration * this.mExtraAlpha / 255));
                    animator.setInterpolator(new FastOutSlowInInterpolator());
                    animator.addUpdateListener(new HideAlphaListener(this));
                    animator.addListener(new HideEndListener(this));
                    this.animator = animator;

                    animator.start();
                } else {
                    // invisible
                    setExtraAlpha(0);
                    setVisibility(0.0F);
                }
            }
        } else {
            if ("animDuration".equals(name)) {
                // Keeps the latest value for later fades; the name still goes to super like any
                // other expression.
                this.animDuration = (long) value;
            }

            super.onExpressionChange(name, value);
        }
    }

    @Override
    public void onParseEnd() {
        super.onParseEnd();

        // Resets alpha after the parent's parse end when a show expression exists, so the group
        // starts transparent.
        if (this.showExpr != null) {
            setExtraAlpha(0);
        }
    }

    @Override
    protected void parseBaseElement(XmlPullParser parser) {
        super.parseBaseElement(parser);

        // initially hidden
        setVisibility(0.0F);

        // parse show expression
        String showAttr = parser.getAttributeValue(null, "show");
        if (showAttr != null) {
            this.showExpr = new ExpressionValue(this.mEngineUtil, "show", showAttr, 0, this, false);
        }

        // parse animation duration expression
        String animDurationAttr = parser.getAttributeValue(null, "animDuration");
        if (animDurationAttr != null) {
            // The expression is not kept in a field; animDuration changes only in
            // onExpressionChange and stays 500 until then.
            new ExpressionValue(this.mEngineUtil, "animDuration", animDurationAttr, 500, this, false);
        } else {
            this.animDuration = 500;
        }
    }

    @Override
    protected void parseChild(XmlPullParser parser, String childName) {
        // Trigger children are kept only if parseTrigger succeeds; all other children go to the
        // group's normal parsing.
        if ("Trigger".equals(childName)) {
            TriggerAction trigger = new TriggerAction(this.mEngineUtil);
            if (trigger.parseTrigger(parser, childName)) {
                if (this.triggers == null) {
                    this.triggers = new ArrayList<>();
                }
                this.triggers.add(trigger);
            }
        } else {
            super.parseChild(parser, childName);
        }
    }
}
