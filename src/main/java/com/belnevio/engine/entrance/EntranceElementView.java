/*
 * Builds an entrance button from an XML element and keeps it in step with theme expressions.
 * parseElement reads base, icon, text and action attributes, then colors, stat type and click
 * action. Each attribute becomes a string, color or numeric expression whose updates reach the
 * button, either through listeners or through onExpressionChange by name. It then reads child
 * IntentCommand and Trigger elements until the matching end tag. The nested CustomEntranceButton
 * tracks a normal and a pressed style and fires triggers at touch, move, click and jump points. It
 * reports statistics and, on resume, decides whether it is enabled from the visibility attribute,
 * its button type or a secure setting.
 */
package com.belnevio.engine.entrance;

import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belnevio.engine.R;
import com.belnevio.engine.lk_command.IntentCommand;
import com.belnevio.engine.lk_view.ElementView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.color.ColorExpression;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.ReflectUtil;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.logging.ErrorLog;
import ralneRia.trigger.TriggerAction;
import ralneRia.util.TextBuilder;

public class EntranceElementView extends ElementView {
    /**
     * Created in the constructor. Every attribute handler and expression callback writes to this
     * one button.
     */
    protected final CustomEntranceButton button;
    /**
     * Set only when a child IntentCommand parses successfully. From then on, uri expression
     * changes are ignored, so setUri cannot replace this command.
     */
    private IntentCommand intentCommand;

    public EntranceElementView(ThemeEngine engineUtil) {
        super(engineUtil);
        this.button = new CustomEntranceButton(engineUtil);
    }

    /**
     * Each present attribute is bound to an expression. The numeric ones come back through
     * onExpressionChange under the name given here. An absent iconPadding or clip applies its
     * default directly.
     */
    private void parseIconAttrs(XmlPullParser parser) {
        String src = parser.getAttributeValue(null, "src");
        if (src != null) {
            new StringExpression(mEngineUtil.getVariableManager(), src, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    EntranceElementView.this.button.setImage(value);
                }
            });
        }
        String iconPadding = parser.getAttributeValue(null, "iconPadding");
        if (iconPadding != null) {
            // The value arrives as a float in onExpressionChange("iconPadding") and is truncated
            // to int, e.g. 6.8 becomes 6.
            new ExpressionValue(mEngineUtil, "iconPadding", iconPadding,
                    0, this, true);
        } else {
            button.setIconPadding(0);
        }
        String clip = parser.getAttributeValue(null, "clip");
        if (clip != null) {
            // Default 1.0 maps to true through value > 0, the same result as leaving the attribute
            // out.
            new ExpressionValue(mEngineUtil, "clip", clip,
                    1.0f, this, false);
        } else {
            button.setClip(true);
        }
        String iconTintColorNormal = parser.getAttributeValue(null, "iconTintColorNormal");
        if (iconTintColorNormal != null) {
            // The listener covers later changes, and getColor applies the current value right
            // away. The fallback is transparent.
            ColorExpression normalTint = new ColorExpression(mEngineUtil, iconTintColorNormal, Color.TRANSPARENT,
                    new ColorExpression.ColorListener() {
                        @Override
                        public void onColorChange(int newColor) {
                            EntranceElementView.this.button.setIconTintColorNormal(newColor);
                        }
                    });
            button.setIconTintColorNormal(normalTint.getColor());
        }
        String iconTintColorPressed = parser.getAttributeValue(null, "iconTintColorPressed");
        if (iconTintColorPressed == null) {
            // iconTouchTintColor is read only when iconTintColorPressed is absent. The pressed
            // tint's fallback color is black.
            iconTintColorPressed = parser.getAttributeValue(null, "iconTouchTintColor");
        }
        if (iconTintColorPressed != null) {
            ColorExpression pressedTint = new ColorExpression(mEngineUtil, iconTintColorPressed, Color.BLACK,
                    new ColorExpression.ColorListener() {
                        @Override
                        public void onColorChange(int newColor) {
                            button.setIconTintColorPressed(newColor);
                        }
                    });
            button.setIconTintColorPressed(pressedTint.getColor());
        }
    }

    private void parseActionAttrs(XmlPullParser parser) {
        String uri = parser.getAttributeValue(null, "uri");
        if (uri != null) {
            // Skipped once a child IntentCommand was parsed. Otherwise each new value goes to
            // setUri, which reuses the existing uri command.
            new StringExpression(mEngineUtil.variableManager, uri, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    if (intentCommand != null) {
                        return;
                    }
                    button.setUri(value);
                }
            });
        }
        String freeUnlock = parser.getAttributeValue(null, "freeUnlock");
        if (freeUnlock != null) {
            // Default 0 means locked: onExpressionChange sets free unlock only for values above 0.
            new ExpressionValue(mEngineUtil, "freeUnlock", freeUnlock,
                    0f, this, false);
        }
        String jumpDelayTime = parser.getAttributeValue(null, "jumpDelayTime");
        if (jumpDelayTime != null) {
            // Default 450 is truncated to long and passed to setJumpDelayTime.
            new ExpressionValue(mEngineUtil, "jumpDelayTime", jumpDelayTime,
                    450f, this, false);
        }
        String jumpAnim = parser.getAttributeValue(null, "jumpAnim");
        if (jumpAnim != null) {
            new StringExpression(mEngineUtil.variableManager, jumpAnim, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    EntranceElementView.this.button.setJumpAnim(value);
                }
            });
        }
        String shrinkDelayTime = parser.getAttributeValue(null, "shrinkDelayTime");
        if (shrinkDelayTime != null) {
            // Default 0 keeps finishMove on its immediate path, because the delayed shrink needs a
            // value above 0.
            new ExpressionValue(mEngineUtil, "shrinkDelayTime", shrinkDelayTime,
                    0f, this, false);
        }
    }

    private void parseTextAttrs(XmlPullParser parser) {
        String text = parser.getAttributeValue(null, "text");
        if (text != null) {
            new StringExpression(mEngineUtil.variableManager, text, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    EntranceElementView.this.button.setText(value);
                }
            });
        } else {
            // Without a text attribute, the label is explicitly cleared.
            button.setText("");
        }
        String textColor = parser.getAttributeValue(null, "textColor");
        if (textColor != null) {
            // Text color falls back to white when the expression gives no color.
            ColorExpression textColorExpression = new ColorExpression(mEngineUtil, textColor, Color.WHITE,
                    new ColorExpression.ColorListener() {
                        @Override
                        public void onColorChange(int newColor) {
                            EntranceElementView.this.button.setTextColor(newColor);
                        }
                    });
            button.setTextColor(textColorExpression.getColor());
        }
        // Resource dimension already in pixels, scaled by the engine scale. It serves as the
        // expression default and as the direct size.
        float defaultTextSize = mEngineUtil.appContext.getResources().getDimension(R.dimen.entrance_default_text_size) * mEngineUtil.scale;
        String textSize = parser.getAttributeValue(null, "textSize");
        if (textSize != null) {
            new ExpressionValue(mEngineUtil, "textSize", textSize,
                    defaultTextSize, this, true);
        } else {
            // Pixel units, because the value is already resolved and scaled; sp or dp units would
            // scale it again.
            button.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        }
    }

    /**
     * Returns the CustomEntranceButton typed as its parent class.
     */
    public CircleEntranceButton getEntranceButton() {
        return button;
    }

    @Override
    public void onExpressionChange(String name, float value) {
        if ("clip".equals(name)) {
            button.setClip(value > 0.0f);
        } else if ("textSize".equals(name)) {
            button.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        } else if ("iconPadding".equals(name)) {
            button.setIconPadding((int) value);
        } else if ("freeUnlock".equals(name)) {
            button.setFreeUnlock(value > 0.0f);
        } else if ("jumpDelayTime".equals(name)) {
            button.setJumpDelayTime((long) value);
        } else if ("shrinkDelayTime".equals(name)) {
            button.shrinkDelayTime = (long) value;
        } else {
            super.onExpressionChange(name, value);
        }
    }

    @Override
    protected void onExpressionChangeHeight(float value) {
        super.onExpressionChangeHeight(value);
        // The element's height also sizes the icon, truncated to int.
        button.setIconHeight((int) value);
    }

    @Override
    protected void onExpressionChangeVisibility(float value) {
        super.onExpressionChangeVisibility(value);
        // Visibility is read back after super applies it, so the button mirrors the element's real
        // state.
        button.setIsVisible(getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onExpressionChangeWidth(float value) {
        super.onExpressionChangeWidth(value);
        // The element's width also sizes the icon, truncated to int.
        button.setIconWidth((int) value);
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
        parseBaseElement(parser);
        parseIconAttrs(parser);
        parseTextAttrs(parser);
        parseActionAttrs(parser);
        String buttonType = parser.getAttributeValue(null, "buttonType");
        String resType = parser.getAttributeValue(null, "resType");
        // Both values feed hasStatInfo; onResume also uses buttonType to choose how enablement is
        // decided.
        button.setButtonType(buttonType);
        button.setResType(resType);
        // Records only whether the attribute is present and non-empty, not its value. onResume
        // then follows the button's visibility instead of the type or the setting.
        button.hasVisibilityAttr = !TextUtils.isEmpty(parser.getAttributeValue(null, "visibility"));
        String bgColorNormal = parser.getAttributeValue(null, "bgColorNormal");
        if (bgColorNormal == null) {
            // backgroundColor is read only when bgColorNormal is absent.
            bgColorNormal = parser.getAttributeValue(null, "backgroundColor");
        }
        if (bgColorNormal != null) {
            ColorExpression normalColor = new ColorExpression(mEngineUtil, bgColorNormal, EntranceButton.DEFAULT_NORMAL_COLOR,
                    new ColorExpression.ColorListener() {
                        @Override
                        public void onColorChange(int newColor) {
                            EntranceElementView.this.button.setBgColorNormal(newColor);
                        }
                    });
            button.setBgColorNormal(normalColor.getColor());
        }
        String bgColorPressed = parser.getAttributeValue(null, "bgColorPressed");
        if (bgColorPressed != null) {
            // The pressed background falls back to the circle button's default color, the same
            // value the field starts with.
            ColorExpression pressedColor = new ColorExpression(mEngineUtil, bgColorPressed, CircleEntranceButton.defaultBgColor,
                    new ColorExpression.ColorListener() {
                        @Override
                        public void onColorChange(int newColor) {
                            EntranceElementView.this.button.setBgColorPressed(newColor);
                        }
                    });
            button.setBgColorPressed(pressedColor.getColor());
        }
        String circleColor = parser.getAttributeValue(null, "circleColor");
        if (circleColor != null) {
            ColorExpression circleColorExpression = new ColorExpression(mEngineUtil, circleColor, Color.WHITE,
                    new ColorExpression.ColorListener() {
                        @Override
                        public void onColorChange(int newColor) {
                            EntranceElementView.this.button.setCircleBgColor(newColor);
                        }
                    });
            button.setCircleBgColor(circleColorExpression.getColor());
        }
        String clickAction = parser.getAttributeValue(null, "clickAction");
        if (clickAction != null) {
            new StringExpression(mEngineUtil.getVariableManager(), clickAction, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    EntranceElementView.this.button.setClickAction(value);
                }
            });
        }
        // Runs after every color is known, so the first drawn background and tint match the normal
        // state.
        button.applyNormalStyle();
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // Tag names match case-insensitively. A command is kept only if it parses without
                // error, and a later valid IntentCommand replaces an earlier one.
                if ("IntentCommand".equalsIgnoreCase(parser.getName())) {
                    IntentCommand command = new IntentCommand(mEngineUtil);
                    if (command.parseElementSafely(parser, parser.getName())) {
                        intentCommand = command;
                        button.setIntentCommand(intentCommand);
                    }
                } else if ("Trigger".equalsIgnoreCase(parser.getName())) {
                    TriggerAction trigger = new TriggerAction(mEngineUtil);
                    // Triggers are appended in document order, and dispatchTrigger fires them in
                    // that order.
                    if (trigger.parseTrigger(parser, parser.getName())) {
                        button.triggerActions.add(trigger);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && endTag != null && endTag.equalsIgnoreCase(parser.getName())) {
                return true;
            }
            event = parser.next();
        }
        return false;
    }

    @Override
    public void setTranslationX(float translationX) {
        // The value is read back after super, so the button gets the translation the view actually
        // holds.
        super.setTranslationX(translationX);
        button.setButtonX(getTranslationX());
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        button.setButtonY(getTranslationY());
    }

    /**
     * currentState is 0 for the normal style and 1 for the pressed one. The color setters use it
     * to decide whether a new color applies at once.
     */
    protected static class CustomEntranceButton extends CircleEntranceButton {
        private final List<TriggerAction> triggerActions = new ArrayList<>();
        private int iconTintNormal;
        private int iconTintPressed;
        /**
         * Normal background starts as the base default color, and pressed as the circle default,
         * until expressions supply colors.
         */
        private int bgColorNormal = DEFAULT_NORMAL_COLOR;
        private int bgColorPressed = defaultBgColor;
        private int currentState = 0;
        private String buttonType = null;
        private String resType = null;
        private boolean hasVisibilityAttr = false;
        private long shrinkDelayTime = 0;
        private boolean touchMoveTriggered = false;
        /**
         * Last reported day as the yyyyMMdd number built in onEnableChange; 0 means nothing has
         * been reported yet.
         */
        private long lastStatDate = 0;

        public CustomEntranceButton(ThemeEngine engineUtil) {
            super(engineUtil);
            setButtonPadding(0);
        }

        private boolean hasStatInfo() {
            // Reports go out only when both buttonType and resType are non-empty.
            return !TextUtils.isEmpty(buttonType) && !TextUtils.isEmpty(resType);
        }

        private void onEnableChange(final boolean enabled) {
            // onResume may call this from a worker thread. It is re-posted to the main thread with
            // zero delay and returns, so view changes happen on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
                    @Override
                    public void run() {
                        onEnableChange(enabled);
                    }
                }, 0);
                return;
            }
            if (enabled) {
                // An already visible button only has its state reset; a hidden one is shown and
                // enabled.
                if (getVisibility() == View.VISIBLE) {
                    mEngineUtil.logInfo("CircleEntranceButton", "onEnableChange button is visible");
                    resetState();
                } else {
                    showAndEnable();
                }
                if (hasStatInfo()) {
                    // today's date as yyyyMMdd, reported at most once a day
                    Calendar calendar = Calendar.getInstance();
                    // MONTH is zero-based, hence the +1. lastStatDate is per instance, so a new
                    // button reports again on the same day.
                    long yearPart = (long) (calendar.get(Calendar.YEAR) * 10000);
                    long today = yearPart + ((long) ((calendar.get(Calendar.MONTH) + 1) * 100)) + ((long) calendar.get(Calendar.DAY_OF_MONTH));
                    if (today != lastStatDate) {
                        mEngineUtil.logInfo("CircleEntranceButton", TextBuilder.start("statisticsButtonOcclusion lastDate=")
                                .append(lastStatDate).append(" date=")
                                .append(today).append(" buttonType=")
                                .append(buttonType).append(" resType=")
                                .append(resType).toString());
                        lastStatDate = today;
                        // The tracker is passed together with both stat strings.
                        ReflectUtil.reportIsCover(mEngineUtil.getTracker(), resType, buttonType, false);
                    }
                }
            } else {
                // Disabling always hides, whatever the stat info.
                hideAndDisable();
            }
        }

        private boolean dispatchTrigger(String type) {
            // Returns whether any action matched. Every matching action fires, not just the first.
            // scheduleJump counts a match as an executed jump.
            if (triggerActions == null || triggerActions.isEmpty()) {
                return false;
            }
            boolean matched = false;
            for (TriggerAction action : triggerActions) {
                if (action.matches(type, false)) {
                    action.trigger();
                    matched = true;
                }
            }
            return matched;
        }

        private void applyNormalStyle() {
            // A tint of 0 means none was set, so the tint list is cleared instead of tinting with
            // a zero color.
            if (iconTintNormal != 0) {
                setIconTintColor(iconTintNormal);
            } else {
                iconView.setImageTintList(null);
            }
            setBgColor(bgColorNormal);
            // Recorded last, after the colors are applied.
            currentState = 0;
        }

        private void applyPressedStyle() {
            if (iconTintPressed != 0) {
                setIconTintColor(iconTintPressed);
            } else {
                iconView.setImageTintList(null);
            }
            setBgColor(bgColorPressed);
            currentState = 1;
        }

        @Override
        protected void startMove() {
            // The pressed style goes on before the base move logic, and the trigger fires after
            // it.
            applyPressedStyle();
            super.startMove();
            dispatchTrigger("buttonMoveStart");
        }

        @Override
        protected void onTouchCancel(MotionEvent event) {
            super.onTouchCancel(event);
            dispatchTrigger("cancel");
        }

        @Override
        protected void onTouchDown(MotionEvent event) {
            super.onTouchDown(event);
            dispatchTrigger("down");
        }

        @Override
        protected void onTouchMove(MotionEvent event) {
            super.onTouchMove(event);
            // touchMoveStart fires at most once per gesture; onButtonClick and endMove clear the
            // flag.
            if (moving && !touchMoveTriggered) {
                touchMoveTriggered = true;
                dispatchTrigger("touchMoveStart");
            }
        }

        @Override
        protected void onTouchUp(MotionEvent event) {
            super.onTouchUp(event);
            dispatchTrigger("up");
        }

        @Override
        protected void scheduleJump() {
            mEngineUtil.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mEngineUtil.destroyed && mEngineUtil.isResume()) {
                        boolean execute = false;
                        IntentCommand command = mCommand;
                        if (command != null) {
                            command.execute();
                            execute = true;
                        }

                        if (dispatchTrigger("jump")) {
                            execute = true;
                        }

                        if (execute) {
                            mEngineUtil.logInfo("CircleEntranceButton", TextBuilder.start("runIntentCommand mFreeUnlock=").append(mFreeUnlock).toString());
                            if (!mFreeUnlock) {
                                mEngineUtil.host.unlock();
                            }
                            onMoveHook();
                        }

                        return;
                    }
                    mEngineUtil.logInfo("CircleEntranceButton", TextBuilder.start("runIntentCommand mDestroyed=")
                            .append(mEngineUtil.destroyed).append(" mResumed=")
                            .append(mEngineUtil.isResume()).toString());
                }
            }, jumpDelayTime);
        }

        @Override
        protected void restoreScale() {
            // The normal style is applied before super restores the scale.
            applyNormalStyle();
            super.restoreScale();
        }

        @Override
        protected void playClickAnimation() {
            // The pressed style is applied before the click animation plays.
            applyPressedStyle();
            super.playClickAnimation();
        }

        @Override
        public void finishMove(boolean isNeedShow) {
            // Without a jump in progress or a positive shrink delay, the base finishMove runs
            // right away. Otherwise, after shrinkDelayTime, the scale is restored if not already
            // 1, the circle shrinks with animation (250), and other buttons are hidden.
            // super.finishMove is not called on that path.
            if (!jumping || shrinkDelayTime <= 0) {
                super.finishMove(isNeedShow);
                return;
            }
            mEngineUtil.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float scale = 1.0f;
                    if (!(getScaleX() == scale && getScaleY() == scale)) {
                        restoreScale();
                    }
                    circleView.shrinkWithAnim(250, true);
                    mEngineUtil.entranceManager.hideOthersExcept(CustomEntranceButton.this);
                }
            }, shrinkDelayTime);
        }

        @Override
        public void onPause() {
            // Resets to the normal style before pausing, so the button does not resume showing the
            // pressed look.
            applyNormalStyle();
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Only buttons with a buttonType decide enablement here. A visibility attribute makes
            // visibility decide; type "1" is always enabled. Any other type reads a secure setting
            // on a worker thread, where a missing setting counts as 1 and enables the button.
            if (!TextUtils.isEmpty(buttonType)) {
                mEngineUtil.logInfo("CircleEntranceButton", TextBuilder.start("onResume buttonType=").append(buttonType)
                        .append(" resType=").append(resType)
                        .append(" isVisible=").append(isButtonVisible())
                        .append(" hasVisibilityAttr=").append(hasVisibilityAttr).toString());
                if (hasVisibilityAttr) {
                    onEnableChange(isButtonVisible());
                } else if ("1".equals(buttonType)) {
                    onEnableChange(true);
                } else {
                    MultipleExecutor.postOnWorkerHandler(new Runnable() {
                        @Override
                        public void run() {
                            boolean enabled = true;
                            // If the engine was destroyed before the worker ran, enablement is
                            // left unchanged.
                            if (mEngineUtil.destroyed) {
                                return;
                            }
                            try {
                                ContentResolver contentResolver = mEngineUtil.context.getContentResolver();
                                int tempEnabled = Settings.Secure.getInt(contentResolver, "theme_store_variengine_entrance_button_enable", 1);
                                mEngineUtil.logInfo("CircleEntranceButton", "onResume check button enable is " + tempEnabled);
                                if (tempEnabled <= 0) {
                                    enabled = false;
                                }
                            } catch (Exception e) {
                                ErrorLog.logError(e, TextBuilder.start("onResume check button enable failed! e="),
                                        "Engine", "CircleEntranceButton");
                            }
                            // Called on the worker thread; onEnableChange moves itself to the main
                            // thread.
                            onEnableChange(enabled);
                        }
                    });
                }
            }
        }

        @Override
        public void startShowAnim() {
            applyNormalStyle();
            super.startShowAnim();
        }

        public void setBgColorNormal(int color) {
            // The new color is stored and painted only if the normal style is current; otherwise
            // the next applyNormalStyle uses it.
            bgColorNormal = color;
            if (currentState == 0) {
                setBgColor(color);
            }
        }

        public void setBgColorPressed(int color) {
            // Stored, and painted only while pressed; otherwise the next applyPressedStyle uses
            // it.
            bgColorPressed = color;
            if (currentState == 1) {
                setBgColor(color);
            }
        }

        public void setButtonType(String type) {
            buttonType = type;
        }

        public void setIconTintColorNormal(int color) {
            iconTintNormal = color;
            // A new tint reapplies the whole normal style, background included, if it is current.
            if (currentState == 0) {
                applyNormalStyle();
            }
        }

        public void setIconTintColorPressed(int color) {
            iconTintPressed = color;
            // A new tint reapplies the whole pressed style, background included, if it is current.
            if (currentState == 1) {
                applyPressedStyle();
            }
        }

        public void setResType(String type) {
            resType = type;
        }

        @Override
        protected void onButtonClick() {
            // Clears the move flag, reports the click with the current text when stat info exists,
            // runs the base click, then fires the click trigger.
            touchMoveTriggered = false;
            if (hasStatInfo()) {
                ReflectUtil.reportEntryClick(mEngineUtil.getTracker(), resType, buttonType, getText());
            }
            super.onButtonClick();
            dispatchTrigger("click");
        }

        @Override
        protected void endMove() {
            touchMoveTriggered = false;
            // During a jump the pressed style stays; finishMove's delayed path calls restoreScale,
            // which brings back the normal style.
            if (!jumping) {
                applyNormalStyle();
            }
            super.endMove();
            dispatchTrigger("buttonMoveEnd");
        }

        @Override
        protected void onMoveHook() {
            if (hasStatInfo()) {
                ReflectUtil.reportEntryJump(mEngineUtil.getTracker(), resType, buttonType);
            }
        }
    }
}
