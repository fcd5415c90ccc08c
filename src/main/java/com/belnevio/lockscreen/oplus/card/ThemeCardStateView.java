/*
 * A FrameLayout that shows a theme card's status screen: a title, an optional subtitle, an
 * optional image and a clickable button. setState chooses the texts for state 2, state 1 or any
 * other value, and parses the "XxY" card size. It then applies dark or light colours and decides
 * whether the image and subtitle are shown. onMeasure rechecks the subtitle on each pass, and the
 * image when sizeY is 4. onConfigurationChanged repaints when night mode flips. Logging goes
 * through a Tracker that setTracker can replace.
 */
package com.belnevio.lockscreen.oplus.card;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.uiengine.R;

import ralneRia.compat.LockUtil;
import ralneRia.compat.Tracker;
import ralneRia.logging.ErrorLog;

public class ThemeCardStateView extends FrameLayout {
    private final ImageView stateImage;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView buttonView;
    private final TextView appNameView;
    /**
     * -1 marks "not set yet", both for the card size and for the state.
     */
    private int sizeX = -1;
    private int sizeY = -1;
    private int state = -1;
    private boolean darkMode;
    /**
     * Starts with Tracker.getInstance() until setTracker replaces it.
     */
    private Tracker tracker = Tracker.getInstance();

    public ThemeCardStateView(Context context) {
        super(context);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_state_theme_card, this, true);
        this.stateImage = findViewById(R.id.iv_state);
        this.titleView = findViewById(R.id.tv_title);
        this.subtitleView = findViewById(R.id.tv_subtitle);
        this.buttonView = findViewById(R.id.tv_button);
        this.appNameView = findViewById(R.id.tv_app_name);
        this.darkMode = isDarkMode();
    }

    private boolean isDarkMode() {
        // Only UI_MODE_NIGHT_YES counts as dark; the NO and UNDEFINED night bits both give the
        // light theme.
        int currentNightMode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    private void initTheme() {
        tracker.logDebug("ThemeCardStateView", "initTheme isDarkMode=" + darkMode);
        // Dark mode pairs the dark background with the light text colours, and light mode does the
        // opposite.
        if (darkMode) {
            this.setBackgroundColor(getContext().getResources().getColor(R.color.themecard_state_background_color_dark));
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_title_text_color_light));
            this.subtitleView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_info_text_color_light));
            this.appNameView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_info_text_color_light));
            this.buttonView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_button_text_color_light));
        } else {
            this.setBackgroundColor(getContext().getResources().getColor(R.color.themecard_state_background_color_light));
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_title_text_color_dark));
            this.subtitleView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_info_text_color_dark));
            this.appNameView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_info_text_color_dark));
            this.buttonView.setTextColor(getContext().getResources().getColor(R.color.themecard_state_button_text_color_dark));
        }
    }

    private void initStateImage(int h) {
        int minHeightShowImage = LockUtil.dpToPx(getContext(), 260.0F);
        tracker.logDebug("ThemeCardStateView", "initStateImage sizeX=" + sizeX + " sizeY=" + sizeY + " state=" + state + " isDarkMode=" + darkMode + " height=" + h + " minHeightShowImage=" + minHeightShowImage);
        // The image is hidden for cards fewer than 4 units tall, including an unset sizeY of -1,
        // or shorter than 260 dp. A "4x2" card therefore never shows it.
        if (sizeY < 4 || h < minHeightShowImage) {
            stateImage.setVisibility(View.GONE);
        } else {
            stateImage.setVisibility(View.VISIBLE);
            if (darkMode) {
                stateImage.setImageResource(R.drawable.ic_themecard_state_dark);
            } else {
                stateImage.setImageResource(R.drawable.ic_themecard_state_light);
            }
        }
    }

    private void initSize(int w, int h) {
        tracker.logDebug("ThemeCardStateView", "initSize w=" + w + " h=" + h + " sizeX=" + sizeX + " sizeY=" + sizeY);
        // Before the first layout, measured sizes are 0, so this returns early and leaves the
        // subtitle visibility that setState chose.
        if (w <= 0 || h <= 0) return;
        boolean showSubtitle = false;
        // The subtitle shows only in state 2, and only when the card is at least 148 dp wide and
        // 110 dp tall.
        subtitleView.setVisibility(View.GONE);
        if (state == 2) {
            final int minHeight = LockUtil.dpToPx(getContext(), 110.0F);
            final int minWidth = LockUtil.dpToPx(getContext(), 148.0F);
            if (w >= minWidth && h >= minHeight) showSubtitle = true;
        }
        if (showSubtitle) {
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setState(int state, String cardSize, OnClickListener listener) {
        this.state = state;
        if (state == 2) {
            this.titleView.setText(R.string.themecard_res_error_title);
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(R.string.themecard_res_error_subtitle);
            this.buttonView.setText(R.string.themecard_res_error_button_text);
        } else if (state == 1) {
            this.titleView.setText(R.string.themecard_load_failed_title);
            this.subtitleView.setVisibility(View.GONE);
            this.buttonView.setText(R.string.themecard_load_failed_button_text);
        } else {
            this.titleView.setText(R.string.themecard_res_expired_title);
            this.subtitleView.setVisibility(View.GONE);
            this.buttonView.setText(R.string.themecard_res_expired_button_text);
        }
        this.buttonView.setOnClickListener(listener);
        this.darkMode = isDarkMode();
        // The card size must be parsed before initStateImage, because the image rule reads sizeY.
        setCardSize(cardSize);
        initTheme();
        // Called before layout, getMeasuredHeight is 0 and hides the image; a later onMeasure
        // redraws it only when sizeY is 4.
        initStateImage(getMeasuredHeight());
        initSize(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newDarkMode = isDarkMode();
        // Repaints only on a real switch between light and dark; the subtitle rule is not
        // rechecked here.
        if (darkMode != newDarkMode) {
            darkMode = newDarkMode;
            initTheme();
            initStateImage(getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec.getSize returns the spec's size whatever its mode, so under AT_MOST it is an
        // upper bound, not the final size.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        initSize(w, h);
        if (sizeY == 4) {
            initStateImage(h);
        }
        // Visibility is settled before super.onMeasure, so views set to GONE take up no space in
        // this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 卡片尺寸
     *
     * @param cardSize 卡片尺寸
     */
    public void setCardSize(String cardSize) {
        tracker.logWarn("ThemeCardStateView", "setCardSize cardSize=" + cardSize);
        // A null size keeps the previous sizeX and sizeY.
        if (cardSize == null) return;
        try {
            //尺寸
            String[] sizes = cardSize.split("x");
            // "4x2" gives sizeX 4 and sizeY 2. "4" or "4x2x1" resets both to -1. With "4xa", sizeX
            // becomes 4 before the parse throws, and sizeY keeps its old value.
            if (sizes.length == 2) {
                sizeX = Integer.parseInt(sizes[0]);
                sizeY = Integer.parseInt(sizes[1]);
            } else {
                sizeX = -1;
                sizeY = -1;
            }
            tracker.logDebug("ThemeCardStateView", "setCardSize sizeX=" + sizeX + " sizeY=" + sizeY);
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("setCardSize failed! e="), "Engine", "ThemeCardStateView");
        }
    }

    /**
     * 设置埋点工具类
     *
     * @param tracker 埋点工具类
     */
    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
}
