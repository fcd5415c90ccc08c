/*
 * Base for an on-screen entrance button: a FrameLayout that wraps an inflated content layout, is
 * placed by translation inside a container, and holds an IntentCommand that it runs when
 * activated. The constructor inflates the subclass layout and installs a default uri command.
 * attachTo adds the button to a container and switches the container size to the raw screen
 * variables. runIntentCommand is the activation path: it checks engine state, unlocks unless free
 * unlock is set, executes the command, then hides this button and asks the entrance manager to
 * hide the others. Here the lifecycle and animation hooks only log, and subclasses override them.
 */
package com.belnevio.engine.entrance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnevio.engine.lk_command.IntentCommand;

import ralneRia.clock.ThemeEngine;
import ralneRia.util.TextBuilder;

public abstract class EntranceButton extends FrameLayout {
    protected static final int DEFAULT_NORMAL_COLOR = Color.parseColor("#4DCCCCCC");
    protected static final int DEFAULT_PRESSED_COLOR = Color.parseColor("#4D333333");
    protected static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    /**
     * Backgrounds of the button pill: the default and the two text sizes, white text on a dark
     * wallpaper (light theme), black text on a light one (dark theme), and the older style.
     */
    protected static final int BG_COLOR_DEFAULT = DEFAULT_NORMAL_COLOR;
    protected static final int BG_COLOR_LARGE = Color.parseColor("#33000000");
    protected static final int BG_COLOR_SMALL = DEFAULT_NORMAL_COLOR;
    protected static final int BG_COLOR_LIGHT_THEME = Color.parseColor("#33000000");
    protected static final int BG_COLOR_DARK_THEME = Color.parseColor("#4DFFFFFF");
    protected static final int BG_COLOR_LEGACY = DEFAULT_NORMAL_COLOR;
    /**
     * Root view of getContentLayout(). It must be a LinearLayout because of the cast in the
     * constructor, and setBgColor paints its background.
     */
    protected final ViewGroup mContentView;
    protected final ThemeEngine mEngineUtil;
    protected int mPadding;
    protected IntentCommand mCommand;
    /**
     * Container size starts as the engine's screen size and is replaced with the raw screen
     * variables in attachTo.
     */
    protected float mContainerWidth;
    protected float mContainerHeight;
    protected float mButtonX;
    protected float mButtonY;
    /**
     * When true, runIntentCommand and subclasses skip the host unlock before running the command.
     */
    protected boolean mFreeUnlock = false;
    /** The container attachTo added this button to; null before and after release. */
    protected FrameLayout mParentLayout;

    public EntranceButton(ThemeEngine engineUtil) {
        super(engineUtil.appContext);
        mEngineUtil = engineUtil;
        // getContentLayout runs inside the base constructor, before subclass field initializers,
        // so it must not depend on subclass fields. The view is inflated without attaching and
        // then added centered with wrap-content size.
        mContentView = (LinearLayout) LayoutInflater.from(engineUtil.appContext).inflate(getContentLayout(), this, false);
        addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mContainerWidth = engineUtil.screenWidth;
        mContainerHeight = engineUtil.screenHeight;
        // mCommand is still null here, so setUri builds a fresh UriIntentCommand, and every button
        // starts with a runnable command.
        setUri("oaps://theme/home");
    }

    protected void attachTo(FrameLayout container) {
        // Top gravity with wrap-content size; the horizontal and vertical offsets come only from
        // the translations set by setButtonX/setButtonY.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mParentLayout = container;
        mContainerWidth = mEngineUtil.variableManager.getFloatValue("raw_screen_width");
        mContainerHeight = mEngineUtil.variableManager.getFloatValue("raw_screen_height");
    }

    protected abstract int getContentLayout();

    /** Whether the button may be shown again; subclasses that hide themselves answer false. */
    public boolean isAvailable() {
        return true;
    }

    /** Detaches the button from its container's work; subclasses free what they hold. */
    public void release() {
        mParentLayout = null;
    }

    public boolean isButtonVisible() {
        return getVisibility() == View.VISIBLE;
    }

    protected void clearIntentCommand() {
        mCommand = null;
    }

    public void onPause() {
        mEngineUtil.logDebug("EntranceButton", "onPause");
    }

    public void onResume() {
        mEngineUtil.logDebug("EntranceButton", "onResume");
    }

    public void startHideAnim() {
        mEngineUtil.logInfo("EntranceButton", "startHideAnim");
    }

    /**
     * Returns true only when the command actually ran. Without a command, or while the engine is
     * destroyed or paused, it logs and returns false and changes nothing. The unlock comes before
     * execute, so the command starts with the host already unlocked.
     */
    protected boolean runIntentCommand() {
        if (mCommand == null) {
            mEngineUtil.logWarn("EntranceButton", "startIntentCommand null");
            return false;
        }
        if (mEngineUtil.destroyed || !mEngineUtil.isResume()) {
            mEngineUtil.logWarn("EntranceButton", TextBuilder.start("runIntentCommand mDestroyed=")
                    .append(mEngineUtil.destroyed).append(" mResumed=")
                    .append(mEngineUtil.isResume()).toString());
            return false;
        }
        if (!mFreeUnlock) {
            mEngineUtil.logInfo("EntranceButton", TextBuilder.start("runIntentCommand mFreeUnlock=").append(mFreeUnlock).toString());
            mEngineUtil.host.unlock();
        }
        mCommand.execute();
        // After the command, this button starts hiding and the entrance manager hides every other
        // button except this one.
        startHideAnim();
        mEngineUtil.entranceManager.hideOthersExcept(this);
        return true;
    }

    public void startShowAnim() {
        mEngineUtil.logInfo("EntranceButton", "startShowAnim");
    }

    public final void setBgColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A radius equal to the full screen height is larger than half of any button's height, so
        // the corners render as fully rounded ends.
        drawable.setCornerRadius(mEngineUtil.screenHeight);
        mContentView.setBackground(drawable);
    }

    public void setButtonPadding(int padding) {
        mPadding = padding;
        // The same padding goes on all four sides; mPadding keeps the value for subclasses.
        setPadding(padding, padding, padding, padding);
    }

    public void setButtonX(float x) {
        // The translation is relative to the top-gravity position set by attachTo.
        mButtonX = x;
        setTranslationX(x);
    }

    public void setButtonY(float y) {
        mButtonY = y;
        setTranslationY(y);
    }

    public void setFreeUnlock(boolean isFreeUnlock) {
        mFreeUnlock = isFreeUnlock;
    }

    public void setIntentCommand(IntentCommand intentCommand) {
        mCommand = intentCommand;
    }

    /**
     * A null or empty uri falls back to the default. An existing UriIntentCommand is updated in
     * place and keeps its flags. Any other command, including one given through setIntentCommand,
     * is replaced.
     */
    public void setUri(String uri) {
        mEngineUtil.logInfo("EntranceButton", "setUri uri=" + uri);
        if (TextUtils.isEmpty(uri)) {
            uri = "oaps://theme/home";
        }
        if (mCommand instanceof UriIntentCommand) {
            ((UriIntentCommand) mCommand).updateUri(uri);
        } else {
            UriIntentCommand command = new UriIntentCommand(mEngineUtil);
            command.updateUri(uri);
            mCommand = command;
            // The multiple-task flag is added only when a new command is created here.
            command.getIntent().addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
    }
}
