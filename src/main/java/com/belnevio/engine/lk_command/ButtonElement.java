/*
 * Parses a button element from layout XML and answers its touches. parseElement builds the
 * position, size, visibility, alpha and blockTouch expressions, an optional text look, Normal and
 * Pressed LayoutParser looks and TriggerAction children, then adds the button to its parent group.
 * postCommand recomputes the hit rect from those expressions and the alignment, and
 * onExpressionChange calls it again when a position or size changes. Touch callbacks swap the
 * Normal and Pressed looks and fire the triggers that match the event. The visibility expression
 * and visibility triggers switch the disabled flag.
 */
package com.belnevio.engine.lk_command;

import android.graphics.RectF;
import android.text.TextUtils;

import com.belnevio.engine.lk_music.MusicPlayerView;
import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.engine.lk_view.TextElementView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.element.TouchTarget;
import ralneRia.element.TriggerListener;
import ralneRia.layout.LayoutParser;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.trigger.TriggerAction;
import ralneRia.util.TextBuilder;

public class ButtonElement implements ExpressionValue.ExpressionListener,
        TouchTarget, TriggerListener {
    protected String name;
    /**
     * Set when parsing ends, by onExpressionChange and by onVisibilityTrigge; when it is true,
     * isDisable returns true whatever the parent group shows.
     */
    protected boolean disabled;
    protected ExpressionValue xExpr, yExpr, widthExpr, heightExpr;
    protected ExpressionValue visibilityExpr;
    protected ExpressionValue blockTouchExpr;
    protected ThemeEngine engine;
    /**
     * The idle look; when no Normal element parses, the text look takes its place.
     */
    public LayoutParser normalState;
    public LayoutParser pressedState;
    protected String align, alignV;
    protected ExpressionValue alphaExpr;
    protected ArrayList<TriggerAction> triggers;
    /**
     * Hit area in the coordinates of touch events, shifted by the parent group's position;
     * isTouched tests against it.
     */
    protected RectF rect;
    private ButtonListener listener;
    protected GroupElement parentGroup;
    /**
     * Set once any trigger matches double, so handleDoubleClickEvent claims double clicks only
     * when a trigger will handle them.
     */
    private boolean doubleClickEnabled = false;

    public ButtonElement(ThemeEngine engine) {
        this.engine = engine;
        rect = new RectF();
        triggers = new ArrayList<TriggerAction>();
    }

    private String getExpressionText(ExpressionValue expr) {
        return expr != null ? expr.expression : null;
    }

    /**
     * Shifts the left edge for the align attribute by width w: center gives -w/2, left gives 0,
     * and any other non-empty value gives -w. For example, w 100 with center gives -50. Empty
     * align, or a width not above 0, gives 0.
     */
    private float horizontalOffset(String align) {
        float offset = 0.0f;

        if (!TextUtils.isEmpty(align) &&
                widthExpr != null &&
                widthExpr.getValue() > 0) {

            if (align.equals("center")) {
                offset = -widthExpr.getValue() / 2.0f;
            } else if (align.equals("left")) {
                offset = 0.0f;
            } else {
                offset = -widthExpr.getValue();
            }
        }

        return offset;
    }

    /**
     * Same rule vertically by height h: center gives -h/2, top or left gives 0, and anything else
     * gives -h. For example, h 40 with bottom gives -40.
     */
    private float verticalOffset(String alignV) {
        float offset = 0.0f;

        if (!TextUtils.isEmpty(alignV) &&
                heightExpr != null &&
                heightExpr.getValue() > 0) {

            if (alignV.equals("center")) {
                offset = -heightExpr.getValue() / 2.0f;
            } else if (alignV.equals("top") || alignV.equals("left")) {
                offset = 0.0f;
            } else {
                offset = -heightExpr.getValue();
            }
        }

        return offset;
    }

    /**
     * Fires every trigger that matches, in parse order, so several triggers can answer one event.
     */
    private void fireTrigger(String name) {
        for (TriggerAction trigger : triggers) {
            if (trigger.matches(name, false)) {
                trigger.trigger();
            }
        }
    }

    /**
     * Returns to the idle look: the pressed look's animations end and it is hidden, and the normal
     * look restarts and is shown. Used after touch up and cancel.
     */
    protected void resetStates() {
        if (pressedState != null) {
            pressedState.endAnimations(true);
            pressedState.updateVisibility(0);
        }
        if (normalState != null) {
            normalState.start();
            normalState.updateVisibility(1);
        }
    }

    /**
     * Case-insensitive lookup of the x, y, w, h and alpha expressions; unknown names, and alpha on
     * a button without one, give null.
     */
    public ExpressionValue getExpression(String name) {
        if ("x".equalsIgnoreCase(name)) {
            return xExpr;
        } else if ("y".equalsIgnoreCase(name)) {
            return yExpr;
        } else if ("w".equalsIgnoreCase(name)) {
            return widthExpr;
        } else if ("h".equalsIgnoreCase(name)) {
            return heightExpr;
        } else if ("alpha".equalsIgnoreCase(name)) {
            return alphaExpr;
        }

        return null;
    }

    /** The button's own alpha, 255 when no alpha attribute was given. */
    public float getAlpha() {
        return alphaExpr != null ? alphaExpr.getValue() : 255.0f;
    }

    public String getName() {
        return name;
    }

    public RectF getRect() {
        return rect;
    }

    public int getTriggerCount() {
        return triggers.size();
    }

    @Override
    public boolean handleDoubleClickEvent() {
        return doubleClickEnabled;
    }

    /**
     * Visible only when parent visibility, own visibility, parent alpha and own alpha multiply to
     * above 0, so any zero factor hides it. For example, visibility 1 with alpha 0 gives 0. An
     * exception while evaluating is printed and counts as not visible.
     */
    public boolean isVisible() {
        float alpha = alphaExpr != null ? alphaExpr.getValue() : 255.0f;
        boolean result = false;

        try {
            if (parentGroup != null) {
                result = parentGroup.getVisibility() *
                        visibilityExpr.getValue() *
                        parentGroup.getAlpha() *
                        alpha > 0.0f;
            } else {
                result = visibilityExpr.getValue() * alpha > 0.0f;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only a visible, enabled button with a blockTouch attribute can block, and only while that
     * expression is above 0.
     */
    @Override
    public boolean isBlockTouch() {
        if (isVisible()) {
            if (!isDisable() && blockTouchExpr != null) {
                return blockTouchExpr.getValue() > 0.0f;
            }
        }

        return false;
    }

    /**
     * The disabled flag wins. Otherwise, with a parent group and a visibility expression, the
     * button is disabled when its own visibility times the parent's is not above 0. Without a
     * parent, only the flag counts.
     */
    @Override
    public boolean isDisable() {
        if (disabled) return true;

        if (parentGroup != null) {
            if (visibilityExpr != null) {
                float vv = parentGroup.getVisibility();
                float gv = visibilityExpr.getValue() * vv;

                return !(gv > 0.0f);
            }
        }

        return false;
    }

    @Override
    public boolean isTouched(float x, float y) {
        return rect.contains(x, y);
    }

    /**
     * Returns early while any of the four expressions is unset, so rect keeps its old value.
     * Example: x 200, w 100 and align center give left 150 and right 250.
     */
    public void postCommand() {
        if (xExpr == null || yExpr == null ||
                widthExpr == null || heightExpr == null) return;

        float xOffset = horizontalOffset(align),
                yOffset = verticalOffset(alignV);

        rect.set(xExpr.getValue() + xOffset,
                yExpr.getValue() + yOffset,
                xExpr.getValue() + widthExpr.getValue() + xOffset,
                yExpr.getValue() + heightExpr.getValue() + yOffset);

        // The parent's own position is added last, so the rect is in the same space as the
        // parent's other children.
        if (parentGroup != null) {
            rect.offset(parentGroup.getThisX(), parentGroup.getThisY());
        }
    }

    /**
     * Reads the attributes, then walks the child tags until the end tag named finish; it returns
     * true only when that tag is reached and false if the document ends first.
     */
    protected boolean parseElement(XmlPullParser xml, String finish) throws Throwable {
        boolean result = false;

        this.name = xml.getAttributeValue(null, "name");
        // Each of the four expressions names this button as listener, so its changes reach
        // onExpressionChange with a null name and move rect.
        xExpr = new ExpressionValue(engine, null,
                xml.getAttributeValue(null, "x"), 0.0f, this, true);
        yExpr = new ExpressionValue(engine, null,
                xml.getAttributeValue(null, "y"), 0.0f, this, true);
        widthExpr = new ExpressionValue(engine, null,
                xml.getAttributeValue(null, "w"), 0.0f, this, true);
        heightExpr = new ExpressionValue(engine, null,
                xml.getAttributeValue(null, "h"), 0.0f, this, true);
        // Defaults to 1.0 and carries the name visibility, which onExpressionChange compares
        // against to tell visibility changes from rect changes.
        visibilityExpr = new ExpressionValue(engine, "visibility",
                xml.getAttributeValue(null, "visibility"), 1.0f, this, false);

        String value = xml.getAttributeValue(null, "blockTouch");

        if (value != null) {
            // Built only when the attribute exists; otherwise isBlockTouch returns false.
            blockTouchExpr = new ExpressionValue(engine, "blockTouch",
                    value, 0.0f, this, false);
        }

        align = xml.getAttributeValue(null, "align");
        alignV = xml.getAttributeValue(null, "alignV");

        // The first rect, moved into the parent group's place like every later one.
        postCommand();

        // Without an alpha attribute alphaExpr stays null, and getAlpha and isVisible use 255.
        String alpha = xml.getAttributeValue(null, "alpha");

        if (!TextUtils.isEmpty(alpha)) {
            alphaExpr = new ExpressionValue(engine, "alpha", alpha, 255.0f, this, false);
        }

        String format = xml.getAttributeValue(null, "format");
        String paras = xml.getAttributeValue(null, "paras");
        // A text look is built when format and paras are both non-empty, or else when a textExp or
        // text attribute is present.
        boolean parseTextState = !TextUtils.isEmpty(format) && !TextUtils.isEmpty(paras);

        if (!parseTextState) {
            String textCond = xml.getAttributeValue(null, "textExp");
            if (textCond == null) {
                textCond = xml.getAttributeValue(null, "text");
            }

            parseTextState = textCond != null;
        }

        ButtonTextState textState = null;

        if (parseTextState) {
            textState = new ButtonTextState(engine);
            // Set before parsing, so the text joins the parent group like the Normal and Pressed looks.
            textState.setRootView(parentGroup);

            // The text state reads the button element's own attributes into one text view; if that
            // fails, no text look is kept.
            if (!textState.parseUntilTag(xml, finish)) {
                textState = null;
            }
        }

        int type;

        // Each child parser reads its own element up to its closing tag, so this loop only sees
        // the button's direct children and its end tag.
        while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String name = xml.getName();

                if ("Trigger".equalsIgnoreCase(name)) {
                    TriggerAction trigger = new TriggerAction(engine);

                    if (trigger.parseTrigger(xml, "Trigger")) {
                        triggers.add(trigger);

                        // Once set, it stays true for the rest of the triggers.
                        if (!doubleClickEnabled && trigger.matches("double", false)) {
                            doubleClickEnabled = true;
                        }
                    }
                } else if ("Normal".equalsIgnoreCase(name)) {
                    normalState = new LayoutParser(engine);
                    normalState.setRootView(parentGroup);

                    // A Normal or Pressed element that fails to parse leaves its look null, and
                    // the touch handlers then skip that look.
                    if (!normalState.parseUntilTag(xml, "Normal")) {
                        normalState = null;
                    }
                } else if ("Pressed".equalsIgnoreCase(name)) {
                    pressedState = new LayoutParser(engine);
                    pressedState.setRootView(parentGroup);

                    if (!pressedState.parseUntilTag(xml, "Pressed")) {
                        pressedState = null;
                    }
                }
            } else if (type == XmlPullParser.END_TAG) {
                // The end tag matches ignoring case; with a null finish, the loop runs to the end
                // of the document and parsing returns false.
                if (finish != null && finish.equalsIgnoreCase(xml.getName())) {
                    // The text look takes the normal look's place only when no Normal element was
                    // given.
                    if (normalState == null && textState != null) {
                        normalState = textState;
                    }
                    if (normalState != null) {
                        // A visibility not above 0 starts the button disabled with its normal look
                        // hidden. Otherwise the look starts and shows the visibility value cast to
                        // int, for example 2 for visibility 2, or 1 when no visibility expression
                        // text was given.
                        disabled = visibilityExpr.getValue() > 0.0f ? false : true;

                        if (disabled) {
                            normalState.endAnimations(true);
                            normalState.updateVisibility(0);
                        } else {
                            normalState.start();

                            if (visibilityExpr != null &&
                                    !TextUtils.isEmpty(visibilityExpr.expression)) {

                                normalState.updateVisibility((int) visibilityExpr.getValue());
                            } else {
                                normalState.updateVisibility(1);
                            }
                        }
                    }
                    // The pressed look always starts hidden; only onTouchDown shows it.
                    if (pressedState != null) {
                        pressedState.endAnimations(true);
                        pressedState.updateVisibility(0);
                    }
                    // The button joins the parent group only once its end tag has been reached.
                    if (parentGroup != null) {
                        parentGroup.addButton(this);
                    }

                    // evaluates the alpha expression; the states keep no alpha of their own
                    if (alphaExpr != null) {
                        if (normalState != null) {
                            alphaExpr.getValue();
                        }
                        if (pressedState != null) {
                            alphaExpr.getValue();
                        }
                    }

                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * A false result is logged as a warning, and a throw is logged and reported as a parse
     * failure; both return false.
     */
    public boolean parseElementSafely(XmlPullParser xml, String finish) {
        boolean result = true;

        try {
            result = parseElement(xml, finish);

            if (!result) {
                engine.logWarn("Button", "parseElementSafely result is false!");
            }
        } catch (Throwable e) {
            engine.logError("Button", "parse element failed!", e);
            StatisticsUtils.sendParseFailedEvent(
                    engine.getTracker(),
                    finish,
                    e);
            result = false;
        }

        return result;
    }

    public void setParentGroup(GroupElement parent) {
        parentGroup = parent;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public interface ButtonListener {

    }

    @Override
    public void onAnimationTrigge(String trigge) {

    }

    /**
     * Ignored while not visible; when bit 0x40 of the tracker flag is set, a click report is made
     * before the click triggers fire.
     */
    @Override
    public void onClick() {
        if (!isVisible()) return;

        if ((engine.getTracker().getFlag() & 0x40) !=
                0) {
            ReflectUtil.reportImageClick(engine.getTracker(), 0);
        }

        fireTrigger("click");
    }

    /**
     * Clickable triggers take the same true, false or toggle handling as visibility triggers, so
     * they only change disabled.
     */
    @Override
    public void onClickableTrigge(String trigge) {
        onVisibilityTrigge(trigge);
    }

    @Override
    public void onDoubleDown() {
        if (!isVisible()) return;

        fireTrigger("double");
    }

    /**
     * The position and size expressions carry a null name, so their changes take the last branch
     * and recompute rect. Alpha changes do nothing, and visibility changes switch disabled and the
     * looks.
     */
    @Override
    public void onExpressionChange(String name, float value) {
        if (name != null && name.equals(
                visibilityExpr != null ? visibilityExpr.name : "visibility")) {
            disabled = value > 0.0f ? false : true;

            if (disabled) {
                if (normalState != null) {
                    normalState.endAnimations(true);
                    normalState.updateVisibility(0);
                }
                if (pressedState != null) {
                    pressedState.endAnimations(true);
                    pressedState.updateVisibility(0);
                }
            } else {
                if (normalState != null) {
                    normalState.start();

                    if (visibilityExpr != null &&
                            !TextUtils.isEmpty(visibilityExpr.expression)) {

                        normalState.updateVisibility((int) visibilityExpr.getValue());
                    } else {
                        normalState.updateVisibility(1);
                    }
                }
                // On re-enable the pressed look restarts hidden, ready for the next touch down.
                if (pressedState != null) {
                    pressedState.start();
                    pressedState.updateVisibility(0);
                }
            }
        } else if ("alpha".equals(name)) {
            // alpha changes leave the rect unchanged
        } else {
            postCommand();
        }
    }

    /**
     * Cancel triggers fire even when the button is not visible, and the idle look is then
     * restored.
     */
    @Override
    public void onTouchCancel(float x, float y) {
        fireTrigger("cancel");
        resetStates();
    }

    /**
     * The normal look's animations always end, but the look is hidden only when a pressed look
     * exists to replace it.
     */
    @Override
    public void onTouchDown(float x, float y) {
        if (!isVisible()) return;

        fireTrigger("down");

        if (pressedState != null) {
            pressedState.start();
            pressedState.updateVisibility(1);
        }
        if (normalState != null) {
            normalState.endAnimations(true);

            if (pressedState != null) {
                normalState.updateVisibility(0);
            }
        }
    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    /**
     * Up triggers fire before the idle look is restored; a listener, when set, then receives the
     * button's name through onMusicAction.
     */
    @Override
    public void onTouchUp(float x, float y) {
        if (!isVisible()) return;

        fireTrigger("up");
        resetStates();

        if (listener != null) {
            ((MusicPlayerView) listener).onMusicAction(name);
        }
    }

    /**
     * Changes only disabled: true enables, false disables and toggle flips it, while any other
     * string leaves it as it is. The looks are not updated here.
     */
    @Override
    public void onVisibilityTrigge(String trigge) {
        if (trigge.equals("true")) {
            disabled = false;
        } else if (trigge.equals("false")) {
            disabled = true;
        } else if (trigge.equals("toggle")) {
            disabled = !disabled;
        }
    }

    /**
     * Prints the expression texts rather than their values, while alpha is printed as the
     * expression object.
     */
    @Override
    public String toString() {
        final StringBuilder sb = TextBuilder.of("Button{name='");
        sb.append(name).append('\'');
        sb.append(", x=").append(getExpressionText(xExpr));
        sb.append(", y=").append(getExpressionText(yExpr));
        sb.append(", width=").append(getExpressionText(widthExpr));
        sb.append(", height=").append(getExpressionText(heightExpr));
        sb.append(", visibility=").append(getExpressionText(visibilityExpr));
        sb.append(", alpha=").append(alphaExpr);
        sb.append(", align='").append(align).append('\'');
        sb.append(", alignV='").append(alignV).append('\'');
        sb.append(", rect=").append(rect);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Its parseAnimation reads nothing and reports success, so the button's text view is parsed
     * without animations.
     */
    private static final class StaticTextElementView extends TextElementView {
        public StaticTextElementView(ThemeEngine engine) {
            super(engine);
        }

        @Override
        protected boolean parseAnimation(XmlPullParser xml, String tag) {
            return true;
        }
    }

    /**
     * A LayoutParser whose only view is one static text element, parsed from the button element
     * itself rather than from a child tag.
     */
    private static final class ButtonTextState extends LayoutParser {

        public ButtonTextState(ThemeEngine engine) {
            super(engine);
        }

        @Override
        public boolean parseUntilTag(XmlPullParser xml, String finish) {
            StaticTextElementView textElement = new StaticTextElementView(context);

            if (textElement.parseElementSafely(xml, finish)) {
                // The text joins the parent group when one is set, otherwise it goes straight onto
                // the engine view; either way it is added to animatedViews.
                if (rootView != null) {
                    textElement.setParentGroup(rootView);
                } else {
                    engineView.addElement(textElement);
                }

                animatedViews.add(textElement);

                return true;
            }

            return false;
        }
    }
}
