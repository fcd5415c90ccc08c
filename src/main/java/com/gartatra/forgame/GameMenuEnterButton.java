/*
 * A floating menu entry built on AttachButton, created fully transparent. Its construction
 * continues through TipsInitTask on TaskRunner. setupViews builds a wrapping row: a left tip, a
 * 45dp icon, a right tip, and a hidden wave-progress view laid over the icon. It then posts
 * further layout and delayed setup. Dragging hides both tips. Snapping hides the tip on the
 * snapped side and re-places the button through snapToEdge, and any size change re-snaps as well.
 * release drops references and releases each view.
 */
package com.gartatra.forgame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Objects;

import ralneRia.compat.Logger2;
import ralneRia.util.TaskRunner;
import ralneRia.util.UiUtils;

public class GameMenuEnterButton extends AttachButton {

    private RelativeLayout container;
    private ImageView leftIcon;
    private ImageView rightIcon;

    /**
     * View IDs used by the RelativeLayout rules in setupViews. They must stay distinct within the
     * container, or RIGHT_OF and ALIGN_LEFT resolve against the wrong child.
     */
    private int leftIconId = 2;
    private int rightIconId = 3;
    /**
     * Read by setupViews for both the icon and the wave view, so it must be set before setupViews
     * runs.
     */
    Drawable iconDrawable;
    private int iconViewId = 1;

    private ImageView iconView;

    final String tag;
    boolean expanded;
    GameMenuView.MenuListener listener;
    private WaveProgressView waveView;
    GameMenuView menuView;

    public GameMenuEnterButton(Context context, String tag, boolean expanded, GameMenuView.MenuListener listener) {
        super(context);

        //初始化设置为透明
        setAlpha(0.0f);

        this.tag = tag;

        this.listener = listener;

        // View setup is started through TipsInitTask on TaskRunner rather than inline. The button
        // stays at alpha 0 until something raises it.
        TaskRunner.execute(new TipsInitTask(this, tag, expanded));


    }

    /**
     * Builds one row: the icon is RIGHT_OF the left tip, and the right tip is RIGHT_OF the icon.
     * The wave view has the icon's size and is ALIGN_LEFT with it, so it covers the icon. The
     * container wraps its content, so the button's width follows which tips are visible.
     */
    static void setupViews(GameMenuEnterButton button) {
        Objects.requireNonNull(button);
        //创建容器
        button.container = new RelativeLayout(button.getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        button.container.setLayoutParams(containerParams);

        //创建左边小提示
        button.leftIcon = new ImageView(button.getContext());
        button.leftIcon.setId(button.leftIconId);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        button.container.addView(button.leftIcon, leftParams);

        //图标
        int iconSize = (int) UiUtils.dpToPx(button.getContext(), 45f);
        button.iconView = new ImageView(button.getContext());
        button.iconView.setId(button.iconViewId);
        button.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        button.iconView.setImageDrawable(button.iconDrawable);
        RelativeLayout.LayoutParams iconParamss = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParamss.addRule(RelativeLayout.RIGHT_OF, button.leftIconId);
        button.container.addView(button.iconView, iconParamss);
        // Clicks go to the icon, not the button. AttachButton's interception takes the gesture
        // away from the icon once a move passes the touch slop.
        button.iconView.setOnClickListener(new MenuClickListener(button));

        //创建右小提示
        button.rightIcon = new ImageView(button.getContext());
        button.rightIcon.setId(button.rightIconId);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.RIGHT_OF, button.iconViewId);
        button.container.addView(button.rightIcon, rightParams);

        //水波纹视图
        RelativeLayout.LayoutParams waveParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        waveParams.addRule(RelativeLayout.ALIGN_LEFT, button.iconViewId);
        button.waveView = new WaveProgressView(button.getContext());
        button.waveView.setDrawable(button.iconDrawable);
        button.waveView.setWaveColor("#d943d7e9");
        button.waveView.setVisibility(GONE);
        button.container.addView(button.waveView, waveParams);

        //将容器添加到自身
        button.addView(button.container);

        // Layout work is posted, and further setup follows 500 ms later, after the views have been
        // added.
        UiUtils.post(new LayoutTask(button));
        UiUtils.postDelayed(500, new DelayedInitTask(button));
    }

    /**
     * Places the button at its edge without animation, using onLeft as last set by a snapping
     * release (left by default). Portrait example: parent width 1080, button width 200 and
     * edgeMargin 21 give X 859 on the right, or 21 on the left.
     */
    static void snapToEdge(GameMenuEnterButton button) {
        ViewGroup parent = (ViewGroup) button.getParent();

        // Without a parent there is nothing to measure against, so the position is left unchanged.
        if (parent != null) {
            try {
                if (button.getRotation() == 0 || button.getRotation() == 180) {
                    // 竖屏方向
                    button.setX(button.onLeft ? button.edgeMargin : parent.getMeasuredWidth() - button.getWidth() - button.edgeMargin);
                } else {
                    // 横屏方向
                    button.setY(button.onLeft ? button.edgeMargin : parent.getMeasuredHeight() - button.getWidth() - button.edgeMargin);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDragMove() {
        // Returns early once both tips are gone, so later move events do not keep posting work.
        if ((leftIcon == null || leftIcon.getVisibility() != VISIBLE)
                && (rightIcon == null || rightIcon.getVisibility() != VISIBLE)) {
            return;
        }
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拖动后关闭小提示
                    if (leftIcon != null && leftIcon.getVisibility() == VISIBLE) {
                        leftIcon.setVisibility(GONE);
                    }
                    if (rightIcon != null && rightIcon.getVisibility() == VISIBLE) {
                        rightIcon.setVisibility(GONE);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    // 边缘吸附逻辑
    @Override
    public void onEdgeSnap(boolean isLeft) {
        Logger2.getInstance().debug("GameMenuEnterButton", "relayout isLeft :" + isLeft);
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Hides the tip on the snapped side. GONE views take no space in the wrapping
                    // container, so the button can narrow, and snapToEdge then re-places it.
                    if (isLeft) {
                        leftIcon.setVisibility(GONE);
                    } else {
                        rightIcon.setVisibility(GONE);
                    }
                    snapToEdge(GameMenuEnterButton.this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }


    //获取小提示的状态
    public String getTipsStateInfo(){
        String tipsStateInfoString = null;

        Logger2.getInstance().debug("GameMenuEnterButton",
                "getTipsStateInfo tipsStateInfoString = "+tipsStateInfoString);
        return tipsStateInfoString;
    }

    public void release() {
        try {
            // Alpha 0 hides the button before its views are released, and the drawable and
            // listener references are dropped. Any throwable is caught, so a failure partway
            // through skips the remaining steps without propagating.
            setAlpha(0);
            iconDrawable = null;
            UiUtils.releaseView(leftIcon);
            UiUtils.releaseView(rightIcon);
            UiUtils.releaseView(waveView);
            listener = null;
            UiUtils.releaseView(iconView);
            UiUtils.releaseView(GameMenuEnterButton.this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-snaps after every size change, for example when a tip is hidden, so the right-edge X
        // is recomputed from the new width. The base class also posts its own task.
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    snapToEdge(GameMenuEnterButton.this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
