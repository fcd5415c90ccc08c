/*
 * Hosts a list of AdPage views in a horizontal pager built from three fixed FrameLayout slots, and
 * moves between pages by swiping. Each slot is as wide as the view, and the slots sit side by side
 * so that the middle one is at scroll 0. Touch handling scrolls the whole group directly, and on
 * release a Scroller animates toward a neighbouring slot. When the animation ends, computeScroll
 * commits pendingPage as the current page, fires the selection callbacks, refills the slots around
 * it and resets the scroll to 0. setPages must run before touches or setPageSwitchListener,
 * because getPageView indexes the list directly.
 */
package com.gartatra.view.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;

import ralneRia.page.AdPage;

public class PagedViewEx extends ViewGroup {

    /**
     * When true, getPrePage and getNextPage wrap around, and settleToPage wraps targets that are
     * one step out of range.
     */
    protected boolean loopEnabled;

    /**
     * Set by prepareAdjacentPages and cleared in computeScroll once a settle has finished and the
     * slots are refilled; while it is set, prepareAdjacentPages does nothing.
     */
    protected boolean pendingRebuild;

    /**
     * Page that the running settle animation will commit when it ends; -1 means no settle is
     * pending.
     */
    protected int pendingPage;

    /**
     * Mirrors the horizontal scroll position, because every scroll goes through the scrollTo
     * override; draw culling and the Scroller start point read it.
     */
    protected int scrollOffset;

    /**
     * Set in onMeasure to half of the measured width.
     */
    protected int halfWidth;

    /**
     * Horizontal gap between slots, applied in onLayout.
     */
    protected int pageSpacing;

    /**
     * Sum of absolute horizontal movement since ACTION_DOWN; a release only counts as a fling when
     * this exceeds 25 px.
     */
    protected float totalDragDistance;

    protected int activePointerId;

    protected float lastX;

    protected float lastY;

    /**
     * 0 means idle and 1 means a horizontal drag is in progress.
     */
    protected int dragState ;

    protected int touchSlop;

    protected int minFlingVelocity;

    /**
     * Releases slower than this settle with a fixed 550 ms duration instead of one derived from
     * the velocity.
     */
    protected int snapVelocityThreshold;

    /**
     * Lower bound on the velocity used to compute a fling's settle duration, so slow flings still
     * settle quickly.
     */
    protected int settleVelocity;

    protected int currentPage;

    protected ArrayList<AdPage> pages;

    /**
     * When false, a drag is not started from the first page toward the left edge or from the last
     * page toward the right edge.
     */
    protected boolean overscrollAllowed;

    /**
     * Sub-pixel remainder of the last move, carried into the next move so that integer scrollBy
     * calls lose no distance.
     */
    protected float fractionalDx;

    protected Scroller scroller;

    private VelocityTracker velocityTracker;

    private int maxFlingVelocity;

    /**
     * X position at ACTION_DOWN, or after the active pointer changes; release distance and the
     * drag direction for two pages are measured from it.
     */
    private float touchDownX;

    protected int lastDrawOffset;

    public PagedViewEx(Context context) {
        super(context);
        pendingPage = -1;
        overscrollAllowed = false;
        activePointerId = -1;
        dragState = 0;
        lastDrawOffset = -1;
        scroller = new Scroller(getContext(), new ScrollInterpolator());
        currentPage = 0;
        final ViewConfiguration sViewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = sViewConfiguration.getScaledTouchSlop();
        maxFlingVelocity = sViewConfiguration.getScaledMaximumFlingVelocity();
        // Thresholds scale with screen width relative to 360 px; on a 1080 px wide screen the
        // ratio is 3, giving 1500 min fling, 750 snap and 4500 settle velocity.
        float ratio = getResources().getDisplayMetrics().widthPixels / 360f;
        minFlingVelocity = (int) (500 * ratio);
        snapVelocityThreshold = (int) (250 * ratio);
        settleVelocity = (int) (1500 * ratio);
        // Three frames hold the previous, current and next page.
        for (int i = 0; i < 3; i++) {
            final FrameLayout frameLayout = new FrameLayout(context);
            addView(frameLayout);
        }
    }

    private void handlePointerUp(final MotionEvent ev) {
        // The index of the pointer that went up is packed into the action bits and extracted with
        // the mask and shift.
        final int actionIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(actionIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            touchDownX = lastX = ev.getX(newPointerIndex);
            lastY = ev.getY(newPointerIndex);
            fractionalDx = 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            // Samples from the old pointer would distort the velocity measured for the new one.
            if (velocityTracker != null) velocityTracker.clear();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    protected void checkStartDrag(final MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        // The active pointer can be missing from this event, and then no drag is started.
        if (pointerIndex == -1) return;
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int xDiff = (int) Math.abs(x - lastX);
        final int yDiff = (int) Math.abs(y - lastY);
        final boolean xMoved = xDiff > Math.round(touchSlop);
        // A drag starts only when horizontal travel exceeds the touch slop and is at least the
        // vertical travel, so mostly vertical gestures stay with the children.
        if (xMoved && yDiff <= xDiff) {
            // x > lastX is a finger moving right, toward the previous page; the second check
            // blocks moving left past the last page.
            if (!overscrollAllowed && currentPage == 0 && x > lastX) return;
            if (!overscrollAllowed && currentPage == getPageCount() - 1 && x < lastX) return;
            dragState = 1;
            totalDragDistance += Math.abs(lastX - x);
            lastX = x;
            fractionalDx = 0;
            prepareAdjacentPages();
        }
    }

    /**
     * Returns the dx from the current scroll position to the frame that holds the page. With one
     * page this scrolls back to 0. With two pages the current page also scrolls back to 0, and the
     * other page targets whichever side frame has a view, frame 0 first.
     */
    protected int getScrollOffsetForPage(final int page) {
        if(getPageCount() == 1) {
            return -scrollOffset;
        }else if(getPageCount() == 2) {
            if(page == currentPage)
                return -scrollOffset;
            if(((FrameLayout) getChildAt(0)).getChildCount() != 0)
                return getChildAt(0).getLeft() - scrollOffset;
            else
                return getChildAt(2).getLeft() - scrollOffset;
        }else {
            // With three or more pages, slot 0 holds the previous page and slot 2 the next; with
            // width 1080, no spacing and scrollOffset 300, the next page gives 1080 - 300 = 780.
            if (page == getPrePage())
                return getChildAt(0).getLeft() - scrollOffset;
            else if (page == getNextPage())
                return getChildAt(2).getLeft() - scrollOffset;
            else
                return -scrollOffset;
        }
    }

    public View getPageView(final int page) {
        // Each AdPage is cast to View, so every list entry must also be a View.
        return (View) pages.get(page);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Only moves when the animated position differs, but still invalidates each frame
            // until the animation ends.
            if (getScrollX() != scroller.getCurrX() || getScrollY() != scroller.getCurrY() ||
                    scrollOffset != scroller.getCurrX()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            invalidate();
        } else if (pendingPage != -1) {
            if (pendingPage != currentPage) {
                ((AdPage) getPageView(currentPage)).onPageDeselected();
                // Clamped so that an out-of-range pendingPage cannot index outside the list.
                currentPage = Math.max(0, Math.min(pendingPage, getPageCount() - 1));
                if(pageSwitchListener != null) {
                    pageSwitchListener.onPageSwitched(getPageView(currentPage), currentPage);
                }
                ((AdPage) getPageView(currentPage)).onPageSelected();
            }
            pendingPage = -1;
            if (pendingRebuild) {
                pendingRebuild = false;
                // Rebuilds the slots around the new page and resets scroll to 0, so the page that
                // slid into view is now in the middle slot.
                refreshPageViews();
            }
            // A new drag may already have begun during the settle, so its neighbours are staged
            // again now that the guard is clear.
            if (dragState == 1) {
                prepareAdjacentPages();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (halfWidth + scrollOffset != lastDrawOffset) {
            lastDrawOffset = halfWidth + scrollOffset;
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Draws only slots that overlap the visible window after shifting by scrollOffset;
            // with width 1080 and scrollOffset 0, slot 0 (right edge -spacing) is skipped.
            if (child.getRight() - scrollOffset > 0 && child.getLeft() - scrollOffset < getMeasuredWidth()) {
                drawChild(canvas, child, getDrawingTime());
            }
        }
    }

    protected void prepareAdjacentPages() {
        // Runs at most once per settle cycle, until computeScroll clears the flag.
        if(pendingRebuild) return;
        pendingRebuild = true;
        // Only the two-page case moves views: refreshPageViews places the other page in slot 2,
        // and when the finger has moved right it is moved into slot 0 so that it appears on the
        // side being revealed.
        if(getPageCount() == 2) {
            if(currentPage == 0) {
                // lastX - touchDownX > 0 means the finger moved right since touch down.
                if(lastX - touchDownX > 0 ) {
                    ((FrameLayout) getChildAt(2)).removeAllViews();
                    ((FrameLayout) getChildAt(0)).addView(getPageView(1));
                }
            }else{
                if(lastX - touchDownX > 0 ) {
                    ((FrameLayout) getChildAt(2)).removeAllViews();
                    ((FrameLayout) getChildAt(0)).addView(getPageView(0));
                }
            }
        }
    }

    /**
     * dx is relative to the current scrollOffset; the page switch itself happens later in
     * computeScroll, when the animation ends.
     */
    protected void scrollToPage(final int page, final int dx, final int duration) {
        pendingPage = page;
        prepareAdjacentPages();
        // Aborting first makes the new animation start from wherever the previous one was
        // interrupted.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(scrollOffset, 0, dx, 0, duration);
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    protected int getNextPage() {
        int nextPage = currentPage + 1;
        // Without looping this can return getPageCount(), an invalid index that callers test
        // before use.
        if(nextPage == getPageCount() && loopEnabled) {
            nextPage = 0;
        }
        return nextPage;
    }

    public int getPageCount() {
        return pages == null ? 0 : pages.size();
    }

    protected int getPrePage() {
        int prePage = currentPage - 1;
        // Without looping this returns -1 on the first page.
        if(prePage < 0 && loopEnabled) {
            prePage = getPageCount() - 1;
        }
        return prePage;
    }

    protected void settleToPage(final int page, final int initialVelocity) {
        final int pageCount = getPageCount();
        int finalPage;
        // This local shadows the field and holds the dx to the target, not a position.
        int scrollOffset;
        // Wrapping shifts by one period only, so -1 becomes pageCount - 1 and pageCount becomes 0.
        if (loopEnabled && pageCount >= 2) {
            int rPage = page;
            if (rPage < 0) {
                rPage += pageCount;
            } else if (rPage >= pageCount) {
                rPage -= pageCount;
            }
            finalPage = rPage;
            scrollOffset = getScrollOffsetForPage(rPage);
        } else {
            finalPage = Math.max(0, Math.min(page, getPageCount() -1));
            scrollOffset = getScrollOffsetForPage(finalPage);
        }

        final int halfWidth = getMeasuredWidth() / 2;
        // Slow releases use a fixed 550 ms.
        if(Math.abs(initialVelocity) < snapVelocityThreshold) {
            scrollToPage(finalPage, scrollOffset, 550);
        }else {
            // distanceRatio is the fraction of the width left to travel, capped at 1; at ratio 0.5
            // the sine term is 0, so distancePixels is exactly halfWidth.
            float distanceRatio = Math.min(1f, 1.0f * Math.abs(scrollOffset) / (2 * halfWidth));
            float distancePixels = halfWidth + halfWidth * (float) Math.sin((float) (0.4712389167638204 * (distanceRatio - 0.5f)));
            int velocity = Math.abs(initialVelocity);
            float distance = distancePixels;
            velocity = Math.max(settleVelocity, velocity);
            // we want the page's snap velocity to approximately match the velocity at which the
            // user flings, so we scale the duration by a value near to the derivative of the scroll
            // interpolator at zero, ie. 5. We use 4 to make it a little slower.
            int duration = 4 * Math.round(Math.abs(distance / velocity) * 1000);

            // Caps fling settles at 750 ms, which is still below the 550 ms snap only for short
            // distances.
            duration = Math.min(duration, 750);
            scrollToPage(finalPage, scrollOffset, duration);
        }
    }

    /**
     * Every slot is emptied first because a View can have only one parent at a time.
     */
    protected void refreshPageViews() {
        ((FrameLayout) getChildAt(0)).removeAllViews();
        ((FrameLayout) getChildAt(1)).removeAllViews();
        ((FrameLayout) getChildAt(2)).removeAllViews();
        // A single page goes only in the middle slot, so there is nothing to reveal on either
        // side.
        if(getPageCount() == 1) {
            ((FrameLayout) getChildAt(1)).addView(getPageView(0));
        }else if(getPageCount() == 2) {
            ((FrameLayout) getChildAt(1)).addView(getPageView(currentPage));
            int nextPage = getNextPage();
            // Without looping, the second of two pages has no next page, leaving slot 2 empty
            // until prepareAdjacentPages fills slot 0.
            if(nextPage < getPageCount())
                ((FrameLayout) getChildAt(2)).addView(getPageView(nextPage));
        }else{
            int prePage = getPrePage();
            if(prePage >= 0)
                ((FrameLayout) getChildAt(0)).addView(getPageView(prePage));
            ((FrameLayout) getChildAt(1)).addView(getPageView(currentPage));
            int nextPage = getNextPage();
            if(nextPage < getPageCount())
                ((FrameLayout) getChildAt(2)).addView(getPageView(nextPage));
        }
        // Puts the middle slot back at the viewport and cancels any animation, so the next settle
        // starts from 0.
        scrollTo(0, 0);
        scroller.setFinalX(0);
        scroller.forceFinished(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The tracker is created lazily here or in onTouchEvent and released on up, cancel or
        // pointer up.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Without pages nothing is intercepted.
        if(getPageCount() <= 0) return super.onInterceptTouchEvent(ev);

        // Once dragging, every move is intercepted without further checks.
        if (ev.getAction() == MotionEvent.ACTION_MOVE &&
                dragState == 1) {
            return true;
        }
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId != -1) {
                    checkStartDrag(ev);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                touchDownX = lastX = x;
                lastY = y;
                fractionalDx = 0;
                totalDragDistance = 0;
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragState = 0;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(ev);
                releaseVelocityTracker();
                break;
            }
        }
        // Interception starts as soon as checkStartDrag has set the drag state, taking the gesture
        // away from child views.
        return dragState != 0;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The first slot starts one page width plus spacing left of the origin, which places the
        // middle slot at 0.
        int childLeft = -(getMeasuredWidth() + pageSpacing);
        final int childCount = getChildCount();
        final int measuredWidth = getMeasuredWidth();
        final int measuredWidthWithSpacing = measuredWidth + pageSpacing;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += measuredWidthWithSpacing;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        halfWidth = widthSize / 2;
        // Every slot is measured to exactly the pager's own size.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        final int childHeightSize = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSize);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Touching during a settle stops the animation where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                final float x = ev.getX();
                touchDownX = lastX = x;
                fractionalDx = 0;
                totalDragDistance = 0;
                activePointerId = ev.getPointerId(0);
                // If a drag is still flagged, the neighbour slots are staged for it again.
                if(dragState == 1) {
                    prepareAdjacentPages();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragState == 1) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    // dx is positive when the finger moves left, which scrolls toward the next
                    // page; lastX 100, remainder 0.4 and x 98.1 give dx 2.3, so the view scrolls 2
                    // px and keeps 0.3.
                    float dx = lastX + fractionalDx - x;
                    totalDragDistance += Math.abs(dx);
                    // Moves under 1 px leave lastX unchanged, so they accumulate until a whole
                    // pixel is reached.
                    if (Math.abs(dx) >= 1) {
                        final int iDx = (int) dx;
                        scrollBy(iDx, 0);
                        lastX = x;
                        fractionalDx = dx - iDx;
                    }
                } else {
                    checkStartDrag(ev);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (dragState == 1) {
                    // A cancelled drag animates back to the current page.
                    scrollToPage(currentPage, getScrollOffsetForPage(currentPage), 550);
                }
                dragState = 0;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragState == 1) {
                    final int activePointerId = this.activePointerId;
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    final int deltaX = (int) (x - touchDownX);
                    // This holds the full measured width of the current page, not half of it.
                    final int halfWidth = getPageView(currentPage).getMeasuredWidth();
                    // Dragging past 40% of the width counts as enough distance.
                    final boolean sufficientXDistance = Math.abs(deltaX) > 0.4F * halfWidth;
                    // A fling needs more than 25 px of total travel and speed above
                    // minFlingVelocity.
                    final boolean sufficientXVelocity = (totalDragDistance += Math.abs(lastX + fractionalDx - x)) > 25 &&
                            Math.abs(velocityX) > minFlingVelocity;
                    // When a fling opposes a drag of over 33% of the width, the target becomes the
                    // current page, so the page springs back.
                    final boolean shouldChangePage = Math.abs(deltaX) > halfWidth * 0.33F &&
                            Math.signum(velocityX) != Math.signum(deltaX) && sufficientXVelocity;
                    // A positive deltaX or velocity means a rightward move, which targets the
                    // previous page; for example, width 1080 and a slow drag of +500 px (over 432)
                    // settles on currentPage - 1.
                    if ((sufficientXDistance && deltaX > 0 && !sufficientXVelocity) || (sufficientXVelocity && velocityX > 0)) {
                        settleToPage(shouldChangePage ? currentPage : currentPage - 1, velocityX);
                    } else if ((sufficientXDistance && deltaX < 0 && !sufficientXVelocity) || (sufficientXVelocity && velocityX < 0)) {
                        settleToPage(shouldChangePage ? currentPage : currentPage + 1, velocityX);
                    } else {
                        scrollToPage(currentPage, getScrollOffsetForPage(currentPage), 550);
                    }
                }
                dragState = 0;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
        }
        return true;
    }

    @Override
    public void scrollBy(final int x, final int y) {
        // Adds to scrollOffset rather than getScrollX, so both stay in step through scrollTo.
        scrollTo(scrollOffset + x, getScrollY() + y);
    }

    @Override
    public void scrollTo(final int x, final int y) {
        // Every scroll, including the Scroller's, passes through here, which keeps scrollOffset
        // equal to the horizontal scroll.
        scrollOffset = x;
        super.scrollTo(x, y);
    }

    public void setCurrentPage(final int currentPage) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // -1 is set by setPages, so a freshly replaced list is not sent a deselect call.
        if(this.currentPage != -1)
            ((AdPage) getPageView(this.currentPage)).onPageDeselected();
        this.currentPage = currentPage;
        ((AdPage) (View) pages.get(this.currentPage)).onPageSelected();
        // Slots are rebuilt only after selection, and listeners are notified after the rebuild.
        refreshPageViews();
        if(pageSwitchListener != null)
            pageSwitchListener.onPageSwitched(getPageView(this.currentPage), this.currentPage);
        invalidate();
    }

    public void setLoopScroll(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        // Enabling looping also allows overscroll; disabling looping leaves overscroll as it was.
        if(loopEnabled) {
            overscrollAllowed = true;
        }
    }

    public void setPageSpacing(final int pageSpacing) {
        this.pageSpacing = pageSpacing;
    }

    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        this.pageSwitchListener = pageSwitchListener;
        // The listener is called at once with the current page, so pages must already be set.
        if(pageSwitchListener != null)
            pageSwitchListener.onPageSwitched(getPageView(currentPage), currentPage);
    }

    public void setPages(final ArrayList<AdPage> pages) {
        this.pages = pages;
        // Starts from -1 so that setCurrentPage skips deselecting an index from the previous list.
        this.currentPage = -1;
        setCurrentPage(0);
    }

    private static class ScrollInterpolator implements Interpolator {

        public ScrollInterpolator() {
        }

        @Override
        public float getInterpolation(float t) {
            // Computes (t - 1)^5 + 1, a curve that is fast at first and eases out; t = 0.5 gives
            // 0.96875.
            t -= 1.0f;
            float t2 = t * t;
            return t2 * t2 * t + 1;
        }
    }

    private PageSwitchListener pageSwitchListener;

    public interface PageSwitchListener {

        void onPageSwitched(View newPage, int newPageIndex);
    }

}
