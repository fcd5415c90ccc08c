/*
 * Builds, entirely in code, a bottom-anchored dialog over a translucent full-screen mask, with a
 * title, a message and two side-by-side buttons. The constructor assembles the view tree once with
 * default texts from Constants; show() stores the SceneView and replacement texts, then posts
 * animateIn() so the slide-up runs after layout. Any click on either button or on the root view
 * goes to onClick(), which dismisses through the stored SceneView or, without one, by hiding this
 * view. layoutDialog() can move the dialog's bottom margin to a configured offset.
 */
package com.gartatra.view.ad;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatra.view.SceneView;
import com.belnevio.lk_common.DisplayUtils;

import java.util.Objects;

import ralneRia.strings.Constants;
import ralneRia.config.AdConfig;

public class FakeDialogView extends FrameLayout implements View.OnClickListener {
    /**
     * Vertical card holding the text column, a divider and the button row; animateIn() translates
     * it and layoutDialog() edits its margins.
     */
    private LinearLayout dialogLayout;
    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView;
    private TextView messageView;
    private View maskView;
    private Context context;
    /**
     * Set by show() and used by onClick() to dismiss; while it is null, a click just hides this
     * view.
     */
    private SceneView sceneView;
    /**
     * Caller-supplied texts; null or empty values leave the default texts from the constructor in
     * place.
     */
    private String title;
    private String message;

    public FakeDialogView(Context context) {
        this(context, (AttributeSet)null);
    }

    public FakeDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutParams lpParent = new LayoutParams(-1, -1);
        // Throws NullPointerException here if AdConfig has no instance yet, so the view cannot be
        // built before the configuration exists.
        AdConfig instance = AdConfig.getInstance();
        Objects.requireNonNull(instance);
        this.titleView = new TextView(this.context);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-2, -2);
        titleLp.setMargins(0, DisplayUtils.dp2px(this.context, 22.0F), 0, 0);
        this.titleView.setTextSize(1, 18.0F);
        this.titleView.setTextColor(Color.parseColor("#ff8900"));
        this.titleView.setText(Constants.getText(6));
        this.titleView.setLayoutParams(titleLp);
        this.messageView = new TextView(this.context);
        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(-2, -2);
        messageLp.setMargins(0, DisplayUtils.dp2px(this.context, 16.0F), 0, 0);
        this.messageView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
        this.messageView.setTextSize(1, 16.0F);
        this.messageView.setTextColor(Color.parseColor("#2a2a2a"));
        this.messageView.setText(Constants.getText(7));
        this.messageView.setLayoutParams(messageLp);
        LinearLayout layout01 = new LinearLayout(this.context);
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(-1, -2);
        l1.setMargins(DisplayUtils.dp2px(this.context, 20.0F), 0, DisplayUtils.dp2px(this.context, 20.0F), 0);
        // Replaces the margins set just above, adding a bottom margin below the text column.
        l1.setMargins(DisplayUtils.dp2px(this.context, 20.0F), 0, DisplayUtils.dp2px(this.context, 20.0F), DisplayUtils.dp2px(this.context, 22.0F));
        layout01.setLayoutParams(l1);
        layout01.setOrientation(1);
        // title and message are still null here, so this leaves the Constants texts unchanged.
        this.updateTexts();
        View divider1 = new View(this.context);
        LinearLayout.LayoutParams dividerLp1 = new LinearLayout.LayoutParams(-1, DisplayUtils.dp2px(this.context, 2.0F));
        divider1.setBackgroundColor(Color.parseColor("#33828282"));
        divider1.setLayoutParams(dividerLp1);

        this.leftButton = new TextView(this.context);
        LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(-2, -1, 1.0F);
        this.leftButton.setTextColor(Color.parseColor("#2a2a2a"));
        this.leftButton.setText(Constants.getText(4));
        this.leftButton.setTextAppearance(this.context, android.R.attr.buttonBarButtonStyle);
        this.leftButton.setGravity(17);
        // pressed, focused, activated, default
        int[][] states = new int[][]{{16842919}, {16842908}, {16843518}, new int[0]};
        int normal = Color.parseColor("#b3cccccc");
        int pressed = Color.parseColor("#66666666");
        int[] colors = new int[]{pressed, pressed, pressed, normal};
        ColorStateList colorList = new ColorStateList(states, colors);
        GradientDrawable unable = new GradientDrawable();
        unable.setColor(Color.parseColor("#f5f5f5"));
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so this specific entry must
        // come before the empty, match-anything entry added below.
        stateListDrawable.addState(new int[]{-16842910}, unable);
        GradientDrawable normal1 = new GradientDrawable();
        normal1.setGradientType(0);
        normal1.setColor(Color.parseColor("#f5f5f5"));
        // GradientDrawable takes radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the bottom-left corner is rounded, matching the card's lower-left
        // corner.
        normal1.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, DisplayUtils.dp2px(this.context, 12.0F), DisplayUtils.dp2px(this.context, 12.0F)});
        stateListDrawable.addState(new int[0], normal1);
        // With a null mask the ripple is clipped to the state-list content, so it follows the
        // rounded corner.
        RippleDrawable rippleDrawable = new RippleDrawable(colorList, stateListDrawable, null);
        this.leftButton.setBackground(rippleDrawable);
        this.leftButton.setLayoutParams(leftLp);
        View divider2 = new View(this.context);
        LinearLayout.LayoutParams dividerLp2 = new LinearLayout.LayoutParams(DisplayUtils.dp2px(this.context, 2.0F), -1);
        divider2.setBackgroundColor(Color.parseColor("#33828282"));
        divider2.setLayoutParams(dividerLp2);

        this.rightButton = new TextView(this.context);
        LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(-2, -1, 1.0F);
        this.rightButton.setTextColor(Color.parseColor("#ff8900"));
        this.rightButton.setText(Constants.getText(5));
        this.rightButton.setTextAppearance(this.context, android.R.attr.buttonBarButtonStyle);
        int[][] states1 = new int[][]{{16842919}, {16842908}, {16843518}, new int[0]};
        int normal2 = Color.parseColor("#b3cccccc");
        int pressed2 = Color.parseColor("#66666666");
        int[] colors2 = new int[]{pressed2, pressed2, pressed2, normal2};
        ColorStateList colorList2 = new ColorStateList(states1, colors2);
        GradientDrawable unable2 = new GradientDrawable();
        unable2.setColor(Color.parseColor("#f5f5f5"));
        StateListDrawable stateListDrawable2 = new StateListDrawable();
        stateListDrawable2.addState(new int[]{-16842910}, unable2);
        GradientDrawable normal3 = new GradientDrawable();
        normal3.setGradientType(0);
        normal3.setColor(Color.parseColor("#f5f5f5"));
        // The mirror of the left button: only the bottom-right pair gets the 12dp radius.
        normal3.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, DisplayUtils.dp2px(this.context, 12.0F), DisplayUtils.dp2px(this.context, 12.0F), 0.0F, 0.0F});
        stateListDrawable2.addState(new int[0], normal3);
        RippleDrawable rippleDrawable2 = new RippleDrawable(colorList2, stateListDrawable2, null);
        this.rightButton.setBackground(rippleDrawable2);
        this.rightButton.setLayoutParams(rightLp);
        this.rightButton.setGravity(17);
        LinearLayout buttonLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams dialogButtonLp = new LinearLayout.LayoutParams(-1, DisplayUtils.dp2px(this.context, 52.0F));
        buttonLayout.setOrientation(0);
        buttonLayout.setLayoutParams(dialogButtonLp);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        // Registering the root as well means a tap on the mask outside the card dismisses the
        // dialog just like the buttons do.
        this.setOnClickListener(this);
        this.dialogLayout = new LinearLayout(this.context);
        LayoutParams containerLp = new LayoutParams(-1, -2);
        // The 52dp bottom margin is the default gap above the screen bottom; layoutDialog() may
        // replace it with the configured offset.
        containerLp.setMargins(DisplayUtils.dp2px(this.context, 10.0F), 0, DisplayUtils.dp2px(this.context, 10.0F), DisplayUtils.dp2px(this.context, 52.0F));
        containerLp.gravity = 80;
        this.dialogLayout.setLayoutParams(containerLp);
        this.dialogLayout.setOrientation(1);
        GradientDrawable background1 = new GradientDrawable();
        background1.setCornerRadius(DisplayUtils.dp2px(this.context, 12.0F));
        background1.setColor(Color.parseColor("#ffffff"));
        // Overrides the white set on the line above, so the card ends up the same grey as the
        // buttons.
        background1.setColor(Color.parseColor("#f5f5f5"));
        this.dialogLayout.setBackground(background1);
        this.maskView = new View(this.context);
        this.maskView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.maskView.setBackgroundColor(Color.parseColor("#80000000"));
        // Always true here, since titleView was created earlier in this constructor.
        if (this.titleView != null) {
            layout01.addView(this.titleView);
        }
        layout01.addView(this.messageView);
        // Both buttons carry weight 1 with a wrapped width, so they share the row width left over
        // after the 2dp divider.
        buttonLayout.addView(this.leftButton, leftLp);
        buttonLayout.addView(divider2);
        buttonLayout.addView(this.rightButton, rightLp);
        this.dialogLayout.addView(layout01);
        this.dialogLayout.addView(divider1);
        this.dialogLayout.addView(buttonLayout);
        // The mask is added first so the card is drawn above it.
        this.addView(this.maskView);
        this.addView(this.dialogLayout);
        this.setLayoutParams(lpParent);
    }

    private void updateTexts() {
        if (this.titleView != null && !TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }

        if (this.messageView != null && !TextUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void layoutDialog() {
        // Edits the existing LayoutParams object in place; nothing here requests a layout, so the
        // change shows on the next layout pass.
        LayoutParams lp = (LayoutParams)this.dialogLayout.getLayoutParams();
        lp.gravity = 80;
        float offsetBottom = AdConfig.getInstance().getBottomOffset();
        // The offset is in dp and converted to pixels; an offset of 52 gives back the
        // constructor's default bottom margin.
        lp.setMargins(DisplayUtils.dp2px(this.context, 10.0F), 0, DisplayUtils.dp2px(this.context, 10.0F), DisplayUtils.dp2px(this.context, offsetBottom));
    }

    /**
     * Texts may be null or empty to keep the ones already shown, e.g. show(id, sc, "", "Hi") keeps
     * the title and changes only the message.
     */
    public void show(int adID, SceneView sc, String title, String message) {
        try {
            this.sceneView = sc;
            this.title = title;
            this.message = message;
            this.updateTexts();
            // Keeps the view laid out but not drawn, so the card gets a real height before
            // animateIn() makes it visible.
            this.setVisibility(4);
            // Posting defers the animation until after the pending layout pass; run directly,
            // getHeight() could still be zero and the card would not start off-screen.
            this.post(new Runnable() {
                @Override
                public void run() {
                    FakeDialogView.animateIn(FakeDialogView.this);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    // Fades in the mask while the dialog slides up from below its final position.
    static void animateIn(final FakeDialogView fd) {
        try {
            // Skips the animation if the views were never created, leaving the view hidden.
            if (fd.maskView == null || fd.dialogLayout == null) {
                return;
            }

            fd.maskView.setAlpha(0.0F);
            LayoutParams lp = (LayoutParams)fd.dialogLayout.getLayoutParams();
            // Moving the card down by its height plus its bottom margin puts its top at the
            // screen's lower edge, e.g. 300px high with a 156px margin gives 456px.
            float offsetY = fd.dialogLayout.getHeight() + lp.bottomMargin;
            fd.dialogLayout.setTranslationY(offsetY);
            fd.setVisibility(0);
            // Mask fade and card slide both last 300ms and start together, so they finish at the
            // same moment.
            fd.maskView.animate().alpha(1.0F).setDuration(300L).start();
            fd.dialogLayout.animate().translationY(0.0F).setDuration(300L).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        try {
            if (v == this.rightButton) {
                if (this.context != null) {
                    if (this.sceneView != null) {
                        this.sceneView.hideFakeDialog();
                    } else {
                        this.setVisibility(8);
                    }
                }
            } else if (v == this.leftButton) {
                if (this.context != null) {
                    if (this.sceneView != null) {
                        this.sceneView.hideFakeDialog();
                    } else {
                        this.setVisibility(8);
                    }
                }
            } else if (this.context != null) {
                if (this.sceneView != null) {
                    this.sceneView.hideFakeDialog();
                } else {
                    this.setVisibility(8);
                }
            }
        } catch (Throwable ignored) {
        }

    }
}
