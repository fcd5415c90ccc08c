/*
 * Lays its children end to end along one axis, horizontal or vertical, as a circular row of pages.
 * As the row scrolls, the page at the centre turns with its neighbour like two faces of a cube.
 * dispatchTouchEvent turns drags past the touch slop into scrollByOffset calls; these shift every
 * child, and updateCenterPage then picks, wraps and rotates the centre page and its neighbour. On
 * release FlingRunner projects a fling and lets alignNeighborForFling snap it to the centre of the
 * current or the adjacent page. It then replays that distance frame by frame through the same
 * scrollByOffset path. mCurrentIndex is the state that layout, touch handling and the runner
 * share, and setFixed and setIsVertical stop any running snap before they rebuild the child
 * layout.
 */
package com.belnevio.engine.lk_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import java.util.List;

public class StereoFlipView extends FrameLayout {
    /**
     * Quintic ease-out, 1 + (t - 1)^5: it leaves 0 at full speed and flattens out at 1. At t = 0.5
     * it has covered 1 - 0.03125 = 0.96875 of the way. Used by the snap scroll in FlingRunner.
     */
    private static final Interpolator DECELERATE_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(final float t) {
            final float t1 = t - 1.0f;
            return t1 * t1 * t1 * t1 * t1 + 1.0f;
        }
    };

    /**
     * Snap animation driver; it is created in the constructor after super because it needs the
     * context.
     */
    private final FlingRunner mFlinger;
    /**
     * Fold angle between faces when 3D is on. The rotation range is 180 minus this value, so the
     * default 90 gives a right-angle turn and 180 gives none. setAngle clamps it to [0, 180].
     */
    private float mAngle = 90.0f;
    /**
     * Divides finger movement while dragging (floored at 0.5 there) and scales the snap duration.
     * setResistance keeps it within [0.1, 10].
     */
    private float mResistance = 1.8f;
    /**
     * When false, updateCenterPage uses 180 as the angle, which makes gap zero, so pages slide
     * flat.
     */
    private boolean mCan3D = true;
    /**
     * Chooses MATCH_PARENT (true) or WRAP_CONTENT (false) as each page's size along the scroll
     * axis.
     */
    private boolean mFixed = false;
    private boolean mVertical = false;
    /**
     * Index of the centre page; fillSideViews wraps it past either end of the children.
     */
    private int mCurrentIndex;
    /**
     * Only changes when dispatchTouchEvent asks the parent not to intercept.
     */
    private boolean mThemeCard = false;
    public StereoFlipView(final Context context) {
        this(context, null);
    }

    /**
     * Takes the projected fling distance sy and returns the distance to scroll instead, which is
     * the centre offset of either the current page or its neighbour. A positive sy lays the next
     * page against the current page's end, wrapping from last to first. Otherwise the previous
     * page goes against its start, wrapping to the last. The neighbour wins only if sy reaches as
     * far as its centre. With 1000-px pages and the current one centred, sy = 400 returns 0
     * (spring back) and sy = 1200 returns 1000. sy = 0 takes the previous-page branch and returns
     * 0.
     */
    static int alignNeighborForFling(final StereoFlipView v, final int sy) {
        final View current = v.getChildAt(v.mCurrentIndex);
        View neighbor;
        if (sy > 0) {
            // place the next page after the current one
            if (v.mCurrentIndex >= v.getChildCount() - 1) {
                neighbor = v.getChildAt(0);
            } else {
                neighbor = v.getChildAt(v.mCurrentIndex + 1);
            }
            final int top = v.getViewEnd(current);
            v.layoutView(neighbor, top, top + v.getViewSize(neighbor));
        } else {
            // place the previous page before the current one
            if (v.mCurrentIndex <= 0) {
                neighbor = v.getChildAt(v.getChildCount() - 1);
            } else {
                neighbor = v.getChildAt(v.mCurrentIndex - 1);
            }
            final int bottom = v.getViewStart(current);
            v.layoutView(neighbor, bottom - v.getViewSize(neighbor), bottom);
        }
        final int neighborOffset = v.getViewCenterOffset(neighbor);
        return Math.abs(sy) < Math.abs(neighborOffset) ? v.getViewCenterOffset(current) : neighborOffset;
    }

    public StereoFlipView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StereoFlipView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Touch slop and maximum fling velocity are density-scaled values, read once here.
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.mFlinger = new FlingRunner();
    }

    /**
     * Called when the centre page no longer covers the middle of the view. centerTop and
     * centerBottom are its scroll-relative start and end. It walks toward the middle, laying each
     * next page flush against the last one placed and moving mCurrentIndex with it, until a page
     * covers the middle. Then it re-runs updateCenterPage on that page. getChildAt gives null one
     * step outside the children, so the index is set to getChildCount() or -1 and the next pass
     * takes the last or first child, which makes the row circular.
     */
    private void fillSideViews(final View center, float centerTop, float centerBottom) {
        // Half the view size, i.e. the middle point.
        final float size = getSize() / 2;
        View v;
        int cursor;
        float offset;
        // The page starts past the middle, so earlier pages are pulled in before it.
        if (centerTop > size) {
            cursor = getViewStart(center);
            while (size < centerTop) {
                v = getChildAt(mCurrentIndex - 1);
                if (v == null) {
                    mCurrentIndex = getChildCount();
                    continue;
                }
                offset = getViewSize(v);
                // cursor tracks the start edge of the last placed page in child coordinates, while
                // centerTop tracks the same edge relative to the scroll.
                layoutView(v, (int) (cursor - offset), cursor);
                centerTop -= offset;
                cursor -= offset;
                mCurrentIndex--;
            }
            updateCenterPage(mCurrentIndex);
        } else {
            // Otherwise the page ends before the middle, and later pages are appended after it.
            cursor = getViewEnd(center);
            while (size > centerBottom) {
                v = getChildAt(mCurrentIndex + 1);
                if (v == null) {
                    mCurrentIndex = -1;
                    continue;
                }
                offset = getViewSize(v);
                layoutView(v, cursor, cursor + (int) offset);
                centerBottom += offset;
                cursor += offset;
                mCurrentIndex++;
            }
            updateCenterPage(mCurrentIndex);
        }
    }

    /**
     * These helpers read the scroll-axis value: Y-based when mVertical, X-based otherwise.
     */
    private int getScrolled() {
        return mVertical ? getScrollY() : getScrollX();
    }

    private int getSize() {
        return mVertical ? getHeight() : getWidth();
    }

    private int getViewEnd(final View v) {
        return mVertical ? v.getBottom() : v.getRight();
    }

    private float getViewAngle(final View view) {
        return mVertical ? view.getRotationX() : view.getRotationY();
    }

    private int getViewSize(final View v) {
        return mVertical ? v.getMeasuredHeight() : v.getMeasuredWidth();
    }

    private int getViewStart(final View v) {
        return mVertical ? v.getTop() : v.getLeft();
    }

    /**
     * Distance from the child's centre to the view's centre in scrolled coordinates; it is
     * positive when the child sits past the middle. Width 1000, child at 200..1200, no scroll:
     * (200 + 1200 - 1000) / 2 = 200.
     */
    private int getViewCenterOffset(final View v) {
        return (getViewStart(v) + getViewEnd(v) - getSize()) / 2 - getScrolled();
    }

    /**
     * Moves a child along the scroll axis only and keeps its current cross-axis edges.
     */
    private void layoutView(final View v, final int start, final int end) {
        if (mVertical) {
            v.layout(v.getLeft(), start, v.getRight(), end);
        } else {
            v.layout(start, v.getTop(), end, v.getBottom());
        }
    }

    /**
     * Places a child at the given span and pins its cross axis to 0..measured size.
     */
    private void layoutViewAt(final View v, final int start, final int end) {
        if (mVertical) {
            v.layout(0, start, v.getMeasuredWidth(), end);
        } else {
            v.layout(start, 0, end, v.getMeasuredHeight());
        }
    }

    /**
     * First makes the current page the only visible one and clears every rotation. Each child then
     * gets MATCH_PARENT across the axis and the mFixed size along it before a new layout pass.
     * Children without layout params keep their size.
     */
    private void resetChildLayout() {
        if (getChildCount() == 0) return;
        updateCurrentPage();
        final int size = mFixed ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.setRotationX(0.0f);
            child.setRotationY(0.0f);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) continue;
            if (mVertical) {
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = size;
            } else {
                lp.height = LayoutParams.MATCH_PARENT;
                lp.width = size;
            }
            child.setLayoutParams(lp);
        }
        requestLayout();
    }

    /**
     * Shows only the current page and clears its rotation. FlingRunner calls it when a snap ends,
     * so the page left in the centre is flat.
     */
    private void updateCurrentPage() {
        if (getChildCount() == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (i != mCurrentIndex) {
                child.setVisibility(INVISIBLE);
            } else {
                child.setVisibility(VISIBLE);
            }
        }

        final View child = getChildAt(mCurrentIndex);
        child.setPivotX((mVertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) / 2.0f);
        child.setPivotY(0);
        child.setRotationX(0.0f);
        child.setRotationY(0.0f);
    }

    /**
     * If the page at position no longer covers the middle, it hands over to fillSideViews.
     * Otherwise it shows that page and lays the neighbour flush on the side the page is moving
     * away from. Both then turn about their shared edge. delta is the page's shift as a fraction
     * of half the two sizes combined. Horizontal, mAngle 90, 1000-px pages and view, offset 500:
     * delta = 2 * 500 / 2000 = 0.5. The centre turns 45 degrees and the neighbour (0.5 - 1) * 90 =
     * -45, so the faces match where the roles swap.
     */
    private void updateCenterPage(final int position) {
        final int scrolled = getScrolled();
        final View center = getChildAt(position);
        final int top = getViewStart(center) - scrolled;
        final int bottom = getViewEnd(center) - scrolled;
        final int size = getSize();
        final int middle = size / 2;
        if (top > middle || bottom < middle) {
            fillSideViews(center, top, bottom);
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (i != position) {
                child.setVisibility(INVISIBLE);
            } else {
                child.setVisibility(VISIBLE);
            }
        }

        // Offset of the page's centre from the view's centre. When it is positive the page has
        // moved toward the end and the previous page shows before it; otherwise the next page
        // follows it.
        final int offset = (top + bottom - size) / 2;

        // fill up neighbour view
        View neighbor;
        if (offset > 0) {
            neighbor = getChildAt(position - 1);
        } else {
            neighbor = getChildAt(position + 1);
        }
        // Outside the child range getChildAt gives null, so the row wraps to the last or first
        // child.
        if (neighbor == null) {
            if (offset > 0) {
                neighbor = getChildAt(getChildCount() - 1);
            } else {
                neighbor = getChildAt(0);
            }
        }
        // A lone page has no neighbour to turn with, so it only slides.
        if (neighbor == center) return;
        final int mOffset = getViewSize(neighbor);
        final int neighborTop;
        final int neighborBottom;
        if (offset > 0) {
            neighborBottom = getViewStart(center);
            neighborTop = neighborBottom - mOffset;
        } else {
            neighborTop = getViewEnd(center);
            neighborBottom = neighborTop + mOffset;
        }

        layoutViewAt(neighbor, neighborTop, neighborBottom);

        final float delta = 2.0f * offset / (getViewSize(center) + mOffset);
        final float angle = (mCan3D) ? mAngle : 180.0f;

        // gap is the rotation a page reaches at delta = 1; its sign is reversed for rotationX.
        final float gap;
        if (mVertical) {
            gap = angle - 180.0f;
        } else {
            gap = 180.0f - angle;
        }

        // Both pivots sit on the shared edge. The centre pivots on its end edge when delta < 0 and
        // on its start edge otherwise, and the neighbour on the opposite edge, so the faces stay
        // joined while turning.
        setPivotForFlip(center, delta < 0.0f);
        if (mVertical) {
            center.setRotationX(delta * gap);
        } else {
            center.setRotationY(delta * gap);
        }

        final float neighborAngle = delta < 0.0f ? (delta + 1.0f) * gap : (delta - 1.0f) * gap;
        setPivotForFlip(neighbor, delta >= 0.0f);
        if (mVertical) {
            neighbor.setRotationX(neighborAngle);
        } else {
            neighbor.setRotationY(neighborAngle);
        }

        // At delta 0 the neighbour is fully off to the side. At 90 degrees or more it shows its
        // edge or back, so in both cases it is hidden.
        if (delta == 0.0f || getViewAngle(neighbor) <= -90.0f || getViewAngle(neighbor) >= 90.0f) {
            neighbor.setVisibility(INVISIBLE);
        } else {
            neighbor.setVisibility(VISIBLE);
        }


        if (getViewAngle(center) <= -90.0f || getViewAngle(center) >= 90.0f) {
            center.setVisibility(INVISIBLE);
        } else {
            center.setVisibility(VISIBLE);
        }
    }

    /**
     * Scrolls by moving every child by -offset, not by changing this view's own scroll, so a
     * positive offset pulls later pages toward the start. updateCenterPage then re-picks and
     * re-rotates the centre. Zero does nothing, and the result is true in every case.
     */
    private boolean scrollByOffset(final int offset) {
        if (offset == 0) return true;

        if (mVertical) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                child.offsetTopAndBottom(-offset);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                child.offsetLeftAndRight(-offset);
            }
        }
        updateCenterPage(mCurrentIndex);
        return true;
    }

    /**
     * prev true puts the pivot on the end edge (right or bottom), false on the start edge; across
     * the axis it is centred.
     */
    private void setPivotForFlip(final View view, final boolean prev) {
        final float mPivotX;
        final float mPivotY;
        if (mVertical) {
            mPivotX = view.getMeasuredWidth() / 2.0f;
            if (prev) {
                mPivotY = view.getMeasuredHeight();
            } else {
                mPivotY = 0.0f;
            }
        } else {
            if (prev) {
                mPivotX = view.getMeasuredWidth();
            } else {
                mPivotX = 0.0f;
            }
            mPivotY = view.getMeasuredHeight() / 2.0f;
        }
        view.setPivotX(mPivotX);
        view.setPivotY(mPivotY);
    }

    /**
     * Last touch position. It is reset after each drag step, so each MOVE scrolls only by the
     * movement since the previous one.
     */
    private float mDownY;
    private float mDownX;
    private final float mTouchSlop;
    /**
     * Set once a move passes mTouchSlop; from then on children get CANCEL instead of the gesture.
     */
    private boolean mDragging;
    /**
     * Obtained lazily and recycled on UP or CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    private final int mMaxFlingVelocity;

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean dispatch = true;

        if (getChildCount() > 0) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dispatch = true;
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDragging = false;
                    this.mFlinger.stop();
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float delta;
                    if (mVertical) {
                        delta = this.mDownY - ev.getY();
                    } else {
                        delta = this.mDownX - ev.getX();
                    }

                    dispatch = false;
                    if (!mDragging && Math.abs(delta) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        dispatch = true;
                        // Movement is divided by the resistance, floored at 0.5, and truncated to
                        // whole pixels. With resistance 1.8 a 36-px move scrolls 20 px; with 0.1
                        // the divisor becomes 0.5, doubling the move.
                        scrollByOffset((int) (delta / Math.max(mResistance, 0.5f)));
                        mDownY = ev.getY();
                        mDownX = ev.getX();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int velocityX = 0;
                    int velocityY = 0;
                    // Velocity in pixels per second, capped at the scaled maximum; only the scroll
                    // axis is kept.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    if (mVertical) {
                        velocityY = (int) mVelocityTracker.getYVelocity();
                    } else {
                        velocityX = (int) mVelocityTracker.getXVelocity();
                    }
                    mVelocityTracker.clear();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    dispatch = false;
                    // A zero velocity still starts a snap, which recentres the nearest page.
                    this.mFlinger.fling(velocityX, velocityY);

                    if (mDragging) {
                        dispatch = true;
                        mDragging = false;
                    }
                    break;
            }

            if (dispatch) {
                // A theme card asks the parent not to intercept only on non-DOWN events, so the
                // parent can still claim the gesture before a drag starts.
                if (!mThemeCard) this.requestDisallowInterceptTouchEvent(true);
                if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                    // children only see a cancel while this view handles the gesture
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    if (mThemeCard) this.requestDisallowInterceptTouchEvent(true);
                }
                super.dispatchTouchEvent(ev);
                return true;
            }
        }

        this.requestDisallowInterceptTouchEvent(false);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Never intercepts; dispatchTouchEvent already decides what the children receive.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return false;
    }

    /**
     * Centres the current page in the view, plus any scroll, and hides the others. The other pages
     * are laid end to end without wrapping: earlier indices before it, later ones after. Width
     * 1000, 800-px pages, current index 1 of 3: page 1 at 100..900, page 0 at -700..100, page 2 at
     * 900..1700.
     */
    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        if (getChildCount() == 0) return;
        final View center = getChildAt(mCurrentIndex);
        if (center == null) return;
        int cursor = (getSize() - getViewSize(center)) / 2 + getScrolled();
        int offset = cursor + getViewSize(center);
        layoutViewAt(center, cursor, offset);
        center.setVisibility(VISIBLE);

        // pages before the current one
        for (int i = mCurrentIndex - 1; i >= 0; i--) {
            final View v = getChildAt(i);
            v.setVisibility(INVISIBLE);
            final int vOffset = cursor - getViewSize(v);
            layoutViewAt(v, vOffset, cursor);
            cursor = vOffset;
        }

        // pages after the current one
        cursor = offset;
        for (int i = mCurrentIndex + 1; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            v.setVisibility(INVISIBLE);
            offset = cursor + getViewSize(v);
            layoutViewAt(v, cursor, offset);
            cursor = offset;
        }
    }

    /**
     * Clamps to [0, 180]. The new angle shows on the next updateCenterPage.
     */
    public void setAngle(final float angle) {
        if (mAngle == angle) return;
        if (angle < 0) {
            mAngle = 0;
        } else if (angle > 180) {
            mAngle = 180;
        } else {
            mAngle = angle;
        }
    }

    public void setCan3D(final boolean can3D) {
        mCan3D = can3D;
    }

    /**
     * Stops any snap, then re-applies the size rule to every child through resetChildLayout.
     */
    public void setFixed(final boolean fixed) {
        if (mFixed == fixed) return;
        mFlinger.stop();
        mFixed = fixed;
        resetChildLayout();
    }

    public void setIsThemeCard(final boolean value) {
        mThemeCard = value;
    }

    /**
     * Stops any snap and rebuilds child params, since main and cross axes swap.
     */
    public void setIsVertical(final boolean v) {
        if (mVertical == v) return;
        mFlinger.stop();
        mVertical = v;
        resetChildLayout();
    }

    /**
     * Appends the views using the current mFixed and mVertical size rule. Existing children stay,
     * and mCurrentIndex is unchanged.
     */
    public void setItems(final List<View> views) {
        int size;
        if (mFixed) {
            size = LayoutParams.MATCH_PARENT;
        } else {
            size = LayoutParams.WRAP_CONTENT;
        }

        for (int i = 0; i < views.size(); i++) {
            final LayoutParams params;
            if (mVertical) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, size);
            } else {
                params = new LayoutParams(size, LayoutParams.MATCH_PARENT);
            }
            addView(views.get(i), params);
        }
        requestLayout();
    }

    /**
     * Clamps to [0.1, 10]; the drag path further floors it at 0.5.
     */
    public void setResistance(final float resistance) {
        if (mResistance == resistance) return;
        if (resistance < 0.1f) {
            mResistance = 0.1f;
        } else if (resistance > 10.0f) {
            mResistance = 10.0f;
        } else {
            mResistance = resistance;
        }
    }

    /**
     * Turns a release velocity into a timed snap. An OverScroller fling is run only to read where
     * it would end. That distance is replaced by the one alignNeighborForFling returns and
     * replayed with startScroll and the ease-out curve, with each frame's change passed to
     * scrollByOffset.
     */
    private class FlingRunner implements Runnable {
        private int mLastY = 0;
        private int mLastX = 0;
        /**
         * Duration per pixel. It is computed on the first fling from the resistance at that time
         * and the display density, and reused afterwards.
         */
        private float mFlingScale = -1.0f;
        private final OverScroller mScroller;

        FlingRunner() {
            this.mScroller = new OverScroller(getContext(), DECELERATE_INTERPOLATOR);
        }

        /**
         * Removing first keeps at most one pending frame callback.
         */
        private void postNextFrame() {
            removeCallbacks(this);
            postOnAnimation(this);
        }

        /**
         * A finger moving toward the start has negative velocity but must scroll pages forward,
         * hence the negation. The bounds are unlimited, so only the projected distance matters.
         */
        public void fling(final int dx, final int dy) {
            this.mLastX = 0;
            this.mLastY = 0;
            this.mScroller.fling(0, 0, -dx, -dy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);

            int extra;
            if (mVertical) {
                extra = this.mScroller.getFinalY();
            } else {
                extra = this.mScroller.getFinalX();
            }

            extra = alignNeighborForFling(StereoFlipView.this, extra);

            this.mScroller.forceFinished(true);
            final float a = 200.0f * mResistance;
            final float abs = Math.abs(extra);
            if (this.mFlingScale < 0.0f) {
                this.mFlingScale = (200.0f * mResistance) / getContext().getResources().getDisplayMetrics().densityDpi;
            }
            // Duration in ms is the larger of 200 * resistance and distance * mFlingScale. With
            // resistance 1.8 at 480 dpi the scale is 0.75, so a 1000-px snap takes 750 ms and a
            // 300-px one gets the 360-ms floor.
            final int ceil = (int) Math.max(a, (float) (int) Math.ceil(abs * this.mFlingScale));
            // run() works from differences against these, and the new scroll starts at 0.
            this.mLastX = 0;
            this.mLastY = 0;
            if (mVertical) {
                this.mScroller.startScroll(0, 0, 0, extra, ceil);
            } else {
                this.mScroller.startScroll(0, 0, extra, 0, ceil);
            }
            postNextFrame();
        }

        public void stop() {
            removeCallbacks(this);
            this.mScroller.abortAnimation();
        }

        /**
         * Each frame scrolls by the change since the previous frame. When the scroller finishes,
         * the runner stops and updateCurrentPage isolates and flattens the centre page.
         */
        @Override
        public void run() {
            if (this.mScroller.computeScrollOffset()) {
                final int currX = this.mScroller.getCurrX();
                final int currY = this.mScroller.getCurrY();
                final int deltaX = currX - this.mLastX;
                final int deltaY = currY - this.mLastY;
                this.mLastX = currX;
                this.mLastY = currY;
                if (deltaX == 0 && deltaY == 0) {
                    postNextFrame();
                } else {
                    int offset;
                    if (mVertical) {
                        offset = deltaY;
                    } else {
                        offset = deltaX;
                    }
                    scrollByOffset(offset);
                    postNextFrame();
                }
            } else {
                stop();
                StereoFlipView.this.updateCurrentPage();
            }
        }
    }
}
