/*
 * A draggable FrameLayout that follows the finger inside its parent, clamped to the parent's
 * bounds. After a real drag it animates to the nearer edge, inset by a small margin.
 * onInterceptTouchEvent takes the gesture from child views once movement passes the touch slop,
 * and onTouchEvent then moves the view. Both read raw screen coordinates and remap them when the
 * parent is rotated. The parent size is cached in onMeasure and on each intercepted down.
 * Subclasses hook in through onDragMove and onEdgeSnap.
 */
package com.gartatra.forgame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

public class AttachButton extends FrameLayout {

    /**
     * Set once movement passes touchSlop. Interception and touch handling share it, and it decides
     * what onTouchEvent returns.
     */
    private boolean dragging = false;

    // 触摸参数
    private float touchDownX;
    /**
     * Despite the names, during a drag these hold the finger position of the previous move event,
     * because each ACTION_MOVE overwrites them. ACTION_UP therefore sees the last reported
     * position.
     */
    private float touchDownY;
    private int touchSlop;
    /**
     * Cached parent size, refreshed in onMeasure and on each intercepted ACTION_DOWN. It bounds
     * the drag clamping and the snap targets, and parentHeight also feeds the rotated coordinate
     * mapping.
     */
    protected int parentWidth = 0;
    protected int parentHeight = 0;
    private boolean snapEnabled = true;
    private boolean dragEnabled = true;

    /**
     * True when the parent has a nonzero rotation, as read in onMeasure. It switches touch
     * handling to the rotated coordinate mapping.
     */
    protected boolean rotated;
    protected boolean snapping;

    // 边距配置（dp转px）
    protected int edgeMargin;

    // 位置标记：true-左边，false-右边
    protected boolean onLeft = true;


    public AttachButton(Context context) {
        this(context, null);
    }

    public AttachButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 7.33dp converted to pixels and truncated by the cast; at density 3 this is 21.99, stored
        // as 21.
        edgeMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7.33f,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen coordinates are used because the view itself moves during the drag, so
        // view-local coordinates would shift under the finger.
        final float x = e.getRawX();
        final float y = e.getRawY();
        float x1,y1;
        // With a rotated parent, screen Y becomes the local X and screen X is mirrored against
        // parentHeight: with parentHeight 1000, raw (200, 300) maps to (300, 800).
        if(rotated){
            x1 = e.getRawY();
            y1 = parentHeight - e.getRawX();
        } else {
            x1 = x;
            y1 = y;
        }
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x1;
                touchDownY = y1;
                dragging = false;
                ViewGroup view = (ViewGroup) getParent();

                if(view!=null){
                    parentHeight = view.getMeasuredHeight();
                    parentWidth = view.getMeasuredWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x1 - touchDownX;
                float dy = y1 - touchDownY;
                double dist= Math.sqrt(dx*dx+dy*dy);
                // Returning true once the slop is exceeded takes the gesture from child views such
                // as a clickable icon and routes the rest to onTouchEvent. Below the slop, taps
                // still reach the children.
                dragging = dist > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup view = (ViewGroup) getParent();
        if (view != null) {
            parentWidth = view.getMeasuredWidth();
            parentHeight = view.getMeasuredHeight();
            // Any parent rotation other than 0 switches touch handling to the rotated mapping.
            rotated = view.getRotation() != 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

       // Posted so the task runs after the current layout pass, when the size and the parent
       // measurements are set.
       post(new AttachInitTask(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // 触摸处理核心逻辑
        if (dragEnabled) {

            final float x = e.getRawX();
            final float y = e.getRawY();
            float x1,y1;
            if(rotated){
                x1 = e.getRawY();
                y1 = parentHeight - e.getRawX();
            } else {
                x1 = x;
                y1 = y;
            }
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = x1;
                    touchDownY = y1;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Called on every move event, before the slop test, so subclasses also see
                    // moves that are not yet drags.
                    onDragMove();
                    // Delta from the previous move event, not from the initial down, so the
                    // position is applied step by step.
                    float dx = x1 - touchDownX;
                    float dy = y1 - touchDownY;
                    if (!dragging) {
                        double dist= Math.sqrt(dx*dx+dy*dy);
                        if (dist > touchSlop) {dragging = true;}
                    }

                    // 直接更新按钮位置（跟随手指）
                    float newX = getX() + dx;
                    float newY = getY() + dy;

                    // 边界检查，确保按钮不移出父容器
                    float maxX = parentWidth - getWidth();
                    // Example: parentWidth 1080 and width 150 give maxX 930, so a computed newX of
                    // 950 becomes 930 and -12 becomes 0.
                    float maxY = parentHeight - getHeight();

                    if (newX < 0) {
                        newX = 0;
                    } else if (newX > maxX) {
                        newX = maxX;
                    }

                    if (newY < 0) {
                        newY = 0;
                    } else if (newY > maxY) {
                        newY = maxY;
                    }
                    // 直接应用新位置
                    setX(newX);
                    setY(newY);

                    // Resetting the reference point is what makes dx and dy incremental; without
                    // it, each move would add the whole distance since the down again.
                    touchDownX = x1;
                    touchDownY = y1;
                    break;
                case MotionEvent.ACTION_UP:
                    // Snapping needs both snapEnabled and a drag past the slop, so a tap never
                    // moves the button. Any throwable during snapping is swallowed.
                    try {
                        // 吸附处理：放开后吸边（带动画）
                        if (snapEnabled && dragging) {
                            float targetX,targetY;
                            // 根据横屏和竖屏方向计算目标位置
                            if (getRotation() == 0 || getRotation() == 180) {
                                // 竖屏方向
                                float center = parentWidth / 2f;
                                // The side is chosen from the last finger position, not the
                                // button's position. With parentWidth 1080 the center is 540, so a
                                // release at x 600 targets parentWidth - getWidth() - edgeMargin
                                // on the right.
                                targetX = touchDownX <= center ? edgeMargin : parentWidth - getWidth() - edgeMargin;
                                // onLeft is recorded before onEdgeSnap runs, so a subclass can
                                // read it from its callback.
                                onLeft = touchDownX <= center;
                                // 通知边缘吸附事件
                                onEdgeSnap(touchDownX <= center);
                                // 平滑吸边动画
                                animate()
                                        .setInterpolator(new OvershootInterpolator())
                                        .setDuration(300)
                                        .x(targetX )
                                        .start();
                            } else {
                                // 横屏方向
                                float center = parentHeight / 2f;
                                // When the button itself is rotated 90 or 270 degrees, the snap
                                // runs along Y against parentHeight instead.
                                targetY = touchDownY <= center ? edgeMargin : parentHeight - getHeight() - edgeMargin;
                                onLeft = touchDownY <= center;

                                // 通知边缘吸附事件
                                onEdgeSnap(touchDownY <= center);

                                // 平滑吸边动画
                                animate()
                                        .setInterpolator(new OvershootInterpolator())
                                        .setDuration(300)
                                        .y(targetY)
                                        .start();
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    break;
            }
        }

        // While dragging, the event is consumed here. Otherwise default FrameLayout handling
        // applies, which keeps ordinary clicks working.
        return dragging ? dragging: super.onTouchEvent(e);
    }

    /**
     * 拖动触摸时调用
     */
    public void onDragMove(){

    }

    /**
     * 边缘吸附时调用
     * @param isLeft true-左边吸附, false-右边吸附
     */
    public void onEdgeSnap(boolean isLeft) {

    }


    public void setCustomDrag(boolean enable){
        dragEnabled = enable;
    }
}
