/*
 * Measures and lays out child views in one of three modes picked by mGroupLayout: 1 is a
 * horizontal row, 2 a vertical column, and any other value stacks the children on top of each
 * other. onMeasure may first flip this group's row/column mode against its parent's. It then
 * measures every visible child within the space left after margins, stores the content size
 * without padding, and sizes itself to that content unless the spec is EXACTLY. onLayout places
 * the children by mGravity, with RTL and reverse-order handling in the row mode. For a group
 * flagged mIsXmlRootView, it then walks the subtree and records each nested group's and attribute
 * view's gradient distances. findViewByBeanId searches the same tree depth first.
 */
package com.oplus.egview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.oplus.egview.R;
import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.widget.AodTextView;
import com.oplus.egview.widget.BaseView;
import com.oplus.egview.widget.view.AodSceneMusicViewGroup;

/**
 * viewGroup with multiple children
 *
 */
public class AodGroupLayout extends AttributeGroupLayout {
    /**
     * Keys passed to getMargin to pick which margin to read; they are only compared in its switch
     * and carry no pixel meaning.
     */
    private static final int FLAG_MARGIN_LEFT = 1;
    private static final int FLAG_MARGIN_TOP = 2;
    private static final int FLAG_MARGIN_RIGHT = 3;
    private static final int FLAG_MARGIN_BOTTOM = 4;
    private static final int FLAG_MARGIN_START = 5;
    private static final int FLAG_MARGIN_END = 6;

    /**
     * Content size from the last onMeasure, padding excluded; setVerticalGradientPosition reads it
     * through the getters to find where the content block starts.
     */
    private int mContentWidth = 0;
    private int mContentHeight = 0;
    // 是否 RTL 布局
    private boolean mIsRTL;

    public AodGroupLayout(Context context) {
        this(context, null);
    }

    public AodGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AodGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mIsRTL is private and assigned only here, so it holds the layout direction from the
        // configuration at construction time.
        mIsRTL = context.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Lets children draw outside this group's bounds instead of being clipped to it.
        setClipChildren(false);
    }

    /**
     * Only when mSupportReverseParent is set and neither this group nor its parent is in overlay
     * mode (3), this group takes the axis opposite to its parent's. A parent row (1) makes this a
     * column (2), and a parent column makes this a row. Other parent values leave mGroupLayout
     * unchanged. The new value is written back to the field, so layout later uses the same mode
     * that measuring used.
     */
    private void checkReverseParentLayout() {
        if (!mSupportReverseParent) {
            return;
        }
        // self is overlay, no need rotate
        if (mGroupLayout == 3) {
            return;
        }
        View parent = (View) getParent();
        // A null parent or one of another type fails this check, and the mode stays as declared.
        if (!(parent instanceof AodGroupLayout)) {
            return;
        }
        int parentLayout = ((AodGroupLayout) parent).mGroupLayout;
        // parent is overlay, no need rotate
        if (parentLayout == 3) {
            return;
        }
        if (parentLayout == 1) {
            mGroupLayout = 2;
        } else if (parentLayout == 2) {
            mGroupLayout = 1;
        }
    }

    /**
     * The basic offset value of the layout position. Combined with the center gravity,
     * returns the starting offset value(left and top) of the background starting point
     * of the gradient.
     *
     * @param group   group view not final.
     * @param childWidth  width of group view not final.
     * @param childHeight height of group view not final.
     * @return returns the starting offset value(left and top) of the background starting point
     */
    private int[] getGradientOffset(AodGroupLayout group, int childWidth, int childHeight) {
        // Finds where a content block of childWidth by childHeight starts inside the group's
        // padded box, using the group's getGravity(). For example, with gravity 9, a width of 300,
        // left and right padding of 10 and content 200 wide, startLeft = 10 + (300 - 20 - 200) / 2
        // = 50. Integer division truncates, so an odd leftover space loses a pixel.
        final int selfWidth = group.getMeasuredWidth();
        final int selfHeight = group.getMeasuredHeight();
        final int finalLeft = group.getPaddingLeft();
        final int finalTop = group.getPaddingTop();
        final int finalRight = group.getPaddingRight();
        final int finalBottom = group.getPaddingBottom();
        int startLeft;
        int startTop;
        // Gravity 9 centres on both axes. 7 is left/bottom, 1 left/centred, 5 left/top, 2
        // centred/top, 6 right/top, 3 right/centred, 8 right/bottom, and 4 centred/bottom. Content
        // larger than the padded box gives negative centred offsets.
        switch (group.getGravity()) {
            case 9:
                startLeft = finalLeft + (selfWidth - finalLeft - finalRight - childWidth) / 2;
                startTop = finalTop + (selfHeight - finalTop - finalBottom - childHeight) / 2;
                break;
            case 7:
                startLeft = finalLeft;
                startTop = selfHeight - finalBottom - childHeight;
                break;
            case 1:
                startLeft = finalLeft;
                startTop = finalTop + (selfHeight - finalTop - finalBottom - childHeight) / 2;
                break;
            case 5:
                startLeft = finalLeft;
                startTop = finalTop;
                break;
            case 2:
                startLeft = finalLeft + (selfWidth - finalLeft - finalRight - childWidth) / 2;
                startTop = finalTop;
                break;
            case 6:
                startLeft = selfWidth - finalRight - childWidth;
                startTop = finalTop;
                break;
            case 3:
                startLeft = selfWidth - finalRight - childWidth;
                startTop = finalTop + (selfHeight - finalTop - finalBottom - childHeight) / 2;
                break;
            case 8:
                startLeft = selfWidth - finalRight - childWidth;
                startTop = selfHeight - finalBottom - childHeight;
                break;
            case 4:
                startLeft = finalLeft + (selfWidth - finalLeft - finalRight - childWidth) / 2;
                startTop = selfHeight - finalBottom - childHeight;
                break;
            // Any gravity not listed, 10 and 11 included, yields 0,0 and ignores padding, whereas
            // the layout methods resolve 10 and 11 by RTL.
            default:
                startLeft = 0;
                startTop = 0;
        }
        return new int[] {startLeft, startTop};
    }

    /**
     * Get View layout margin
     *
     * @param child     child view not final.
     * @param direction margin direction not final.
     * @return layout margin size
     */
    private int getMargin(View child, int direction) {
        // Children without MarginLayoutParams are logged and get 0 for every direction, so
        // measuring and layout go on with no margins instead of failing.
        if (!(child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            // If an exception is reported, do not perform margin calculation. Continue
            LogUtil.normal("Engine", "AttributeRootLayout", "cannot be cast");
            return 0;
        }
        ViewGroup.MarginLayoutParams childLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        switch (direction) {
            // The left margin is dropped only for an AttributeView that reports
            // isCancelLinearStartMargin while this group is a row. The top margin is dropped the
            // same way for a column. This removes the leading margin along the flow axis, in
            // measuring and layout alike.
            case FLAG_MARGIN_LEFT:
                //If the linear layout does not support margin, do not set margin.
                if (child instanceof AttributeView && ((AttributeView) child).isCancelLinearStartMargin()
                        && mGroupLayout == 1) {
                    return 0;
                }
                return childLayoutParams.leftMargin;
            case FLAG_MARGIN_RIGHT:
                return childLayoutParams.rightMargin;
            case FLAG_MARGIN_TOP:
                //If the linear layout does not support margin, do not set margin.
                if (child instanceof AttributeView && ((AttributeView) child).isCancelLinearStartMargin()
                        && mGroupLayout == 2) {
                    return 0;
                }
                return childLayoutParams.topMargin;
            case FLAG_MARGIN_BOTTOM:
                return childLayoutParams.bottomMargin;
            // Start and end are resolved by MarginLayoutParams from the child's layout direction
            // rather than by mIsRTL.
            case FLAG_MARGIN_START:
                return childLayoutParams.getMarginStart();
            case FLAG_MARGIN_END:
                return childLayoutParams.getMarginEnd();
            default:
                return 0;
        }
    }

    /**
     * True only for an AodTextView whose getDirection() is 2; every other view gives false.
     */
    private boolean isRotateCanvas(View child) {
        if (child instanceof AodTextView) {
            AodTextView aodTextView = (AodTextView) child;
            return aodTextView.getDirection() == 2;
        }
        return false;
    }

    /**
     * Layout a horizontal child view
     *
     * @param child           horizontal child view not final.
     * @param viewGroupHeight container height not final.
     * @param paddingTop      container paddingTop  not final.
     * @param paddingBtn      container paddingBtn  not final.
     * @param childLeft       child left location  not final.
     * @return child right location
     */
    private int layoutLinearHorizontalChild(View child, int viewGroupHeight,
                                            int paddingTop, int paddingBtn, int childLeft) {
        // In RTL with mSupportRTL, the child's left and right margins swap so its spacing mirrors.
        // A child with left 4 and right 8 is placed with 8 before it and 4 after it, moving left
        // to right. Because children are also walked in reverse, the whole row appears mirrored.
        int leftMargin = mIsRTL && mSupportRTL ? getMargin(child, FLAG_MARGIN_RIGHT)
                                               : getMargin(child, FLAG_MARGIN_LEFT);
        int topMargin = getMargin(child, FLAG_MARGIN_TOP);
        int rightMargin = mIsRTL && mSupportRTL ? getMargin(child, FLAG_MARGIN_LEFT)
                                                : getMargin(child, FLAG_MARGIN_RIGHT);
        int bottomMargin = getMargin(child, FLAG_MARGIN_BOTTOM);
        int childHeight = child.getMeasuredHeight();
        int childWidth = child.getMeasuredWidth();

        // childLeft is the running x cursor: the leading margin is added before the child is
        // placed.
        childLeft += leftMargin;
        int childTop = 0;

        // Vertical position inside the row. Gravities 1, 3, 9, 10 and 11 centre the child's margin
        // box in the padded height. For example, with height 100, padding 10/10, margins 4/6 and a
        // child 40 tall, childTop = 10 + 4 + (100 - 20 - 50) / 2 = 29. Gravities 2, 5 and 6 align
        // to the top, and 4, 7 and 8 to the bottom.
        switch (mGravity) {
            case 1:
            case 3:
            case 9:
            case 10:
            case 11:
                childTop += paddingTop + topMargin;
                childTop += (viewGroupHeight - paddingTop - paddingBtn
                        - (topMargin + childHeight + bottomMargin)) / 2;
                break;
            case 2:
            case 5:
            case 6:
                childTop += paddingTop + topMargin;
                break;
            case 4:
            case 7:
            case 8:
                childTop = viewGroupHeight - paddingBtn - bottomMargin - childHeight;
                break;
            // An unlisted gravity leaves childTop at 0, ignoring padding and top margin.
            default:
        }

        child.layout(childLeft, childTop, childLeft + childWidth,
                childTop + childHeight);
        // The returned cursor lies past the child and its trailing margin, so it is where the next
        // child's leading margin begins.
        childLeft += childWidth;
        childLeft += rightMargin;
        return childLeft;
    }

    /**
     * LayoutManager for horizontal linearLayout
     */
    private void layoutLinearHorizontal() {
        // Works in two passes. The first sums the margin boxes of visible children, and the second
        // picks a start x from mGravity and places the children one after another. The sum uses
        // the same margins as measureLinearHorizontal, so it equals the measured content width,
        // except that an AodSceneMusicViewGroup may have widened mContentWidth. Aligning by this
        // sum keeps the row positioned by its real children.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int leftMargin = getMargin(child, FLAG_MARGIN_LEFT);
            int rightMargin = getMargin(child, FLAG_MARGIN_RIGHT);
            contentWidth += leftMargin + child.getMeasuredWidth() + rightMargin;
        }
        int startLeft;
        final int finalLeft = getPaddingLeft();
        final int finalTop = getPaddingTop();
        final int finalRight = getPaddingRight();
        final int finalBottom = getPaddingBottom();
        // Gravities 9, 2 and 4 centre the row, 5, 1 and 7 put it at the left padding, and 6, 3 and
        // 8 at the right. 10 starts from the left in LTR and from the right in RTL, and 11 the
        // other way round. For example, with width 300, no padding and content 120 aligned right,
        // startLeft = 180. Unlisted gravities start at 0.
        switch (mGravity) {
            case 9:
                startLeft = finalLeft + (width - finalLeft - finalRight - contentWidth) / 2;
                break;
            case 5:
            case 1:
            case 7:
                startLeft = finalLeft;
                break;
            case 6:
            case 3:
            case 8:
                startLeft = width - finalRight - contentWidth;
                break;
            case 4:
            case 2:
                startLeft = finalLeft + (width - finalLeft - finalRight - contentWidth) / 2;
                break;
            case 10:
                if (mIsRTL) {
                    startLeft = width - finalRight - contentWidth;
                } else {
                    startLeft = finalLeft;
                }
                break;
            case 11:
                if (mIsRTL) {
                    startLeft = finalLeft;
                } else {
                    startLeft = width - finalRight - contentWidth;
                }
                break;
            default:
                startLeft = 0;
        }
        // contentWidth is reused from here on as the x cursor that each placed child advances.
        contentWidth = startLeft;
        int childCount = getChildCount();
        // With mSupportHorReverse, or in RTL with mSupportRTL, the last child is placed leftmost.
        // mIsRTL alone, without mSupportRTL, does not reverse the order.
        if (mSupportHorReverse || (mIsRTL && mSupportRTL)) {
            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                contentWidth = layoutLinearHorizontalChild(child, height, finalTop,
                        finalBottom, contentWidth);
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                contentWidth = layoutLinearHorizontalChild(child, height, finalTop,
                        finalBottom, contentWidth);
            }
        }
    }

    /**
     * LayoutManager for overlay Layout
     */
    private void layoutLinearOverlay() {
        // Each visible child is placed on its own against the padded box using its own margins.
        // Children overlap, and under the default index draw order the later ones appear on top.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int left;
        int top;
        final int finalLeft = getPaddingLeft();
        final int finalRight = getPaddingRight();
        final int finalTop = getPaddingTop();
        final int finalBottom = getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Children must carry MarginLayoutParams here: unlike getMargin, this cast has no
            // fallback. Margins are read directly, so isCancelLinearStartMargin has no effect in
            // overlay mode.
            ViewGroup.MarginLayoutParams childLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            switch (mGravity) {
                // In centred cases the leading margin shifts the child rather than shrinking the
                // free space. For example, with width 200, no padding, a child 100 wide and a left
                // margin of 10, left = 10 + 50 = 60.
                case 9:
                    left = finalLeft + childLayoutParams.leftMargin + (width - finalLeft
                            - finalRight - childWidth) / 2;
                    top = finalTop + childLayoutParams.topMargin + (height - finalTop
                            - finalBottom - childHeight) / 2;
                    break;
                case 5:
                    left = finalLeft + childLayoutParams.leftMargin;
                    top = finalTop + childLayoutParams.topMargin;
                    break;
                case 2:
                    left = finalLeft + childLayoutParams.leftMargin + (width - finalLeft
                            - finalRight - childWidth) / 2 ;
                    top = finalTop + childLayoutParams.topMargin;
                    break;
                case 6:
                    left = width - finalRight - childLayoutParams.rightMargin - childWidth;
                    top = finalTop + childLayoutParams.topMargin;
                    break;
                case 1:
                    left = finalLeft + childLayoutParams.leftMargin;
                    top = finalTop + childLayoutParams.topMargin + (height - finalTop
                            - finalBottom - childHeight) / 2;
                    break;
                case 3:
                    left = width - finalRight - childLayoutParams.rightMargin - childWidth;
                    top = finalTop + childLayoutParams.topMargin + (height - finalTop
                            - finalBottom - childHeight) / 2;
                    break;
                case 4:
                    left = finalLeft + childLayoutParams.leftMargin + (width - finalLeft
                            - finalRight - childWidth) / 2;
                    top = height - finalBottom - childLayoutParams.bottomMargin - childHeight;
                    break;
                case 7:
                    left = finalLeft + childLayoutParams.leftMargin;
                    top = height - finalBottom - childLayoutParams.bottomMargin - childHeight;
                    break;
                case 8:
                    left = width - finalRight - childLayoutParams.rightMargin - childWidth;
                    top = height - finalBottom - childLayoutParams.bottomMargin - childHeight;
                    break;
                // Gravities 11 and 10 centre the child vertically and offset it by its start
                // margin from one side. 11 measures from the left edge in RTL and from the right
                // edge in LTR, and 10 does the reverse.
                case 11:
                    if (mIsRTL) {
                        left = finalLeft + childLayoutParams.getMarginStart();
                        top = finalTop + childLayoutParams.topMargin + (height - finalTop
                                - finalBottom - childHeight) / 2;
                    } else {
                        left = width - finalRight - childLayoutParams.getMarginStart() - childWidth;
                        top = finalTop + childLayoutParams.topMargin + (height - finalTop
                                - finalBottom - childHeight) / 2;
                    }
                    break;
                case 10:
                    if (mIsRTL) {
                        left = width - finalRight - childLayoutParams.getMarginStart() - childWidth;
                        top = finalTop + childLayoutParams.topMargin + (height - finalTop
                                - finalBottom - childHeight) / 2;
                    } else {
                        left = finalLeft + childLayoutParams.getMarginStart();
                        top = finalTop + childLayoutParams.topMargin + (height - finalTop
                                - finalBottom - childHeight) / 2;
                    }
                    break;
                // Unlisted gravities centre on both axes, the same as 9, unlike the row and column
                // modes, which fall back to 0.
                default:
                    left = finalLeft + childLayoutParams.leftMargin
                            + (width - finalLeft - finalRight - childWidth) / 2;
                    top = finalTop + childLayoutParams.topMargin
                            + (height - finalTop - finalBottom - childHeight) / 2;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
        }
    }

    /**
     * LayoutManager for vertical linearLayout
     */
    private void layoutLinearVertical() {
        // First pass: total height of the visible children's margin boxes, using the same
        // suppressed top margins as measuring.
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int topMargin = getMargin(child, FLAG_MARGIN_TOP);
            int bottomMargin = getMargin(child, FLAG_MARGIN_BOTTOM);
            contentHeight += topMargin + child.getMeasuredHeight() + bottomMargin;
        }
        int left;
        int top;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        final int finalLeft = getPaddingLeft();
        final int finalRight = getPaddingRight();
        final int finalTop = getPaddingTop();
        final int finalBottom = getPaddingBottom();
        // Vertical start of the column. Gravities 1, 3, 9, 10 and 11 centre it, 5, 2 and 6 put it
        // at the top padding, and 4, 7 and 8 at the bottom. For example, with height 200, no
        // padding and content 120 centred, top = 40. Unlisted gravities start at 0.
        switch (mGravity) {
            case 1:
            case 3:
            case 9:
            case 10:
            case 11:
                top = finalTop + (height - finalTop - finalBottom - contentHeight) / 2;
                break;
            case 5:
                // 等价于水平居左
            case 2:
                // 等价于水平居中
            case 6:
                // 等价于水平居右
                top = finalTop;
                break;
            case 4:
            case 7:
            case 8:
                top = height - finalBottom - contentHeight;
                break;
            default:
                top = 0;
        }
        for (int i =  0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int leftMargin = getMargin(child, FLAG_MARGIN_LEFT);
            int topMargin = getMargin(child, FLAG_MARGIN_TOP);
            int rightMargin = getMargin(child, FLAG_MARGIN_RIGHT);
            int bottomMargin = getMargin(child, FLAG_MARGIN_BOTTOM);
            int startMargin = getMargin(child, FLAG_MARGIN_START);
            int endMargin = getMargin(child, FLAG_MARGIN_END);
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            // top is the running y cursor: the top margin is added before placing, and the child's
            // height and bottom margin after.
            top += topMargin;
            // Horizontal position of each child in the column. For 9, 2 and 4 the margin box is
            // centred: with width 200, no padding, a child 80 wide and margins 10/20, left = 10 +
            // (200 - 80 - 30) / 2 = 55. Gravities 5, 7 and 1 align left and 6, 8 and 3 align
            // right. 10 and 11 offset by the start margin from a side chosen by mIsRTL.
            switch (mGravity) {
                case 9:
                case 2:
                case 4:
                    left = finalLeft + leftMargin + (width - finalLeft - finalRight
                            - childWidth - leftMargin - rightMargin) / 2;
                    break;
                case 5:
                case 7:
                    left = finalLeft + leftMargin;
                    break;
                case 6:
                case 8:
                    left = width - finalRight - rightMargin - childWidth;
                    break;
                case 1:
                    left = finalLeft + leftMargin;
                    break;
                case 3:
                    left = width - finalRight - rightMargin - childWidth;
                    break;
                case 11:
                    if (mIsRTL) {
                        left = finalLeft + startMargin;
                    } else {
                        left = width - finalRight - startMargin - childWidth;
                    }
                    break;
                case 10:
                    if (mIsRTL) {
                        left = width - finalRight - startMargin - childWidth;
                    } else {
                        left = finalLeft + startMargin;
                    }
                    break;
                // An unlisted gravity puts the child at x 0, ignoring padding and margins.
                default:
                    left = 0;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            top += childHeight;
            top += bottomMargin;
        }
    }

    /**
     * Each visible child is measured against the parent spec less its own margins and less the
     * width already used by earlier children (dx). As a result, later children get less room under
     * an AT_MOST or EXACTLY spec. The result is the summed width of the margin boxes and the
     * tallest margin box.
     */
    private int[] measureLinearHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            int leftMargin = getMargin(childView, FLAG_MARGIN_LEFT);
            int topMargin = getMargin(childView, FLAG_MARGIN_TOP);
            int rightMargin = getMargin(childView, FLAG_MARGIN_RIGHT);
            int bottomMargin = getMargin(childView, FLAG_MARGIN_BOTTOM);
            measureChildView(widthMeasureSpec, heightMeasureSpec, childView,
                    leftMargin, topMargin, rightMargin, bottomMargin, contentWidth, 0);
            contentWidth += childView.getMeasuredWidth() + leftMargin + rightMargin;
            maxHeight = Math.max(maxHeight,
                    childView.getMeasuredHeight() + topMargin + bottomMargin);
        }
        // An AodSceneMusicViewGroup reports a content width of at least the dp_232 dimension, even
        // when its children are narrower.
        if (this instanceof AodSceneMusicViewGroup) {
            contentWidth = Math.max((int) getContext().getResources().
                    getDimension(R.dimen.dp_232), contentWidth);
        }
        return new int[]{contentWidth, maxHeight};
    }

    /**
     * The column counterpart: the height used so far is passed as dy, heights add up, and the
     * widest margin box becomes the width.
     */
    private int[] measureLinearVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            int leftMargin = getMargin(childView, FLAG_MARGIN_LEFT);
            int topMargin = getMargin(childView, FLAG_MARGIN_TOP);
            int rightMargin = getMargin(childView, FLAG_MARGIN_RIGHT);
            int bottomMargin = getMargin(childView, FLAG_MARGIN_BOTTOM);
            measureChildView(widthMeasureSpec, heightMeasureSpec, childView,
                    leftMargin, topMargin, rightMargin, bottomMargin, 0, contentHeight);
            contentHeight += childView.getMeasuredHeight() + topMargin + bottomMargin;
            maxWidth = Math.max(maxWidth,
                    childView.getMeasuredWidth() + leftMargin + rightMargin);
        }
        return new int[]{maxWidth, contentHeight};
    }

    /**
     * Every child gets the full spec minus only its own margins, since overlapping children do not
     * consume each other's space. The result is the largest margin box on each axis.
     */
    private int[] measureOverlay(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            int leftMargin = getMargin(childView, FLAG_MARGIN_LEFT);
            int topMargin = getMargin(childView, FLAG_MARGIN_TOP);
            int rightMargin = getMargin(childView, FLAG_MARGIN_RIGHT);
            int bottomMargin = getMargin(childView, FLAG_MARGIN_BOTTOM);
            measureChildView(widthMeasureSpec, heightMeasureSpec, childView, leftMargin,
                    topMargin, rightMargin, bottomMargin, 0, 0);
            maxWidth = Math.max(maxWidth,
                    childView.getMeasuredWidth() + leftMargin + rightMargin);
            maxHeight = Math.max(maxHeight,
                    childView.getMeasuredHeight() + topMargin + bottomMargin);
        }
        return new int[]{maxWidth, maxHeight};
    }

    /**
     * Shrinks the parent's spec sizes by the margins and by the offset already used, and keeps the
     * original modes. ViewGroup.measureChild then also subtracts this group's padding and combines
     * the result with the child's LayoutParams.
     */
    private void measureChildView(int widthMeasureSpec, int heightMeasureSpec, View childView,
                                  int leftMargin, int topMargin, int rightMargin,
                                  int bottomMargin, int dx, int dy) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChild(childView,
                MeasureSpec.makeMeasureSpec(widthSize - leftMargin - rightMargin - dx,
                        widthMode),
                MeasureSpec.makeMeasureSpec(heightSize - topMargin - bottomMargin - dy,
                        heightMode));
    }

    /**
     * 设置子视图的渐变偏移位置
     *
     * @param root     根布局
     * @param isRootOnly 是否是根数据
     */
    private void setVerticalGradientPosition(AodGroupLayout root, boolean isRootOnly) {
        // Walks the visible children of root recursively and sets four gradient distances on each
        // nested AodGroupLayout and AttributeView. With isRootOnly, the distances are taken from
        // the start of root's content block. For example, with content 200x100 starting at 50,20
        // and a child at 70,30, the values are left 20, top 10, right 200 + 50 - 70 = 180 and
        // bottom 100 + 20 - 30 = 90. Otherwise they accumulate from root's own distances.
        for (int i = 0; i < root.getChildCount(); i++) {
            View childView = root.getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            if (childView instanceof AodGroupLayout) {
                AodGroupLayout childLayout = (AodGroupLayout) childView;
                // Nested groups get distances only when root is a gradient root. A child group is
                // then marked as one too, so the marking spreads down the whole subtree.
                if (root.isRootGradient()) {
                    int[] gradientOffset = getGradientOffset(root, root.getContentWidth(),
                            root.getContentHeight());
                    final int startLeft = gradientOffset[0];
                    final int startTop = gradientOffset[1];
                    if (isRootOnly) {
                        // 相对内容起始位置, 差值可正可负
                        childLayout.setGradientDisLeft(childView.getLeft() - startLeft);
                        childLayout.setGradientDisTop(childView.getTop() - startTop);
                        // 计算right时候, 直接可用内容宽高相减
                        childLayout.setGradientDisRight(root.getContentWidth()
                                + startLeft - childView.getLeft());
                        childLayout.setGradientDisBottom(root.getContentHeight()
                                + startTop - childView.getTop());
                    } else {
                        /*
                         * 因为层级关系不同, 不同层级分别单独来看，不能直接相减，需要使用查询到
                         * 的child的相对坐标, 加上父容器的left和top偏移值, 即可得到child到
                         * 最外层的距离偏移值, 以此推算同理left和top距离end端的偏移值即可
                         */
                        childLayout.setGradientDisLeft(childView.getLeft() + root.getGradientDisLeft());
                        childLayout.setGradientDisTop(childView.getTop() + root.getGradientDisTop());
                        childLayout.setGradientDisRight(root.getGradientDisRight() - childView.getLeft());
                        childLayout.setGradientDisBottom(root.getGradientDisBottom() - childView.getTop());
                    }
                }
                if (root.isRootGradient()) {
                    childLayout.setIsRootGradient(true);
                }
                // isRootOnly is true for the next level only when a child group is itself a
                // gradient root under a non-gradient root, so that child becomes a new origin.
                // Below an existing gradient root, distances keep accumulating.
                setVerticalGradientPosition(childLayout, !root.isRootGradient() && childLayout.isRootGradient());
            } else if (childView instanceof AttributeView) {
                // AttributeView children always receive distances, whether or not root is a
                // gradient root, based on root's content offset or root's stored distances.
                AttributeView childLayout = (AttributeView) childView;
                // 相对布局，相对于父布局来说的，而父布局基点位于左上角 .
                int[] gradientOffset = getGradientOffset(root, root.getContentWidth(),
                        root.getContentHeight());
                final int startLeft = gradientOffset[0];
                final int startTop = gradientOffset[1];
                if (isRootOnly) {
                    // 相对内容起始位置, 差值可正可负
                    childLayout.setGradientDisLeft(childView.getLeft() - startLeft);
                    childLayout.setGradientDisTop(childView.getTop() - startTop);
                    // 计算right时候, 直接可用内容宽高相减
                    childLayout.setGradientDisRight(root.getContentWidth()
                            + startLeft - childView.getLeft());
                    childLayout.setGradientDisBottom(root.getContentHeight()
                            + startTop - childView.getTop());
                } else {
                    /*
                     * 因为层级关系不同, 不同层级分别单独来看，不能直接相减，需要使用查询到
                     * 子child相对父容器的相对坐标, 加上父容器的left和top偏移值, 即可得到child到
                     * 最外层的距离偏移值, 以此推算同理left和top距离end端的偏移值即可
                     */
                    childLayout.setGradientDisLeft(childView.getLeft() + root.getGradientDisLeft());
                    childLayout.setGradientDisTop(childView.getTop() + root.getGradientDisTop());
                    childLayout.setGradientDisRight(root.getGradientDisRight() - childView.getLeft());
                    childLayout.setGradientDisBottom(root.getGradientDisBottom() - childView.getTop());
                }
            }
        }
    }

    /**
     * find view according to view beanId
     *
     * @param viewId target view viewBeanId
     * @return target view
     */
    public View findViewByBeanId(@NonNull String viewId) {
        // Checks this group's own id first, then searches children in index order, depth first,
        // GONE ones included. Nested groups recurse, which also checks their own id, while
        // BaseView leaves are compared directly and other views are skipped. It returns the first
        // match, or null when nothing matches.
        if (viewId.equals(getViewBeanId())) {
            return this;
        }
        View target = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof AodGroupLayout) {
                target = ((AodGroupLayout) child).findViewByBeanId(viewId);
                if (target != null) {
                    break;
                }
            } else if (child instanceof BaseView) {
                BaseView targetView = (BaseView) child;
                if (viewId.equals(targetView.getViewBeanId())) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Content height from the last measure, padding excluded, unless overwritten through
     * setContentHeight.
     */
    public int getContentHeight() {
        return mContentHeight;
    }

    /**
     * Content width from the last measure, padding excluded. For an AodSceneMusicViewGroup row it
     * includes the dp_232 minimum.
     */
    public int getContentWidth() {
        return mContentWidth;
    }

    /**
     * 判断是否支持嵌套变化位置
     *
     * @return 获取是否支持嵌套变化位置
     */
    public Boolean getSupportGroupChangeGravity() {
        // Returns the inherited mSupportGroupChangeGravity flag as it is.
        return mSupportGroupChangeGravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The mode may have been flipped by checkReverseParentLayout during onMeasure, so layout
        // follows the same mode that measuring used. Values other than 1 and 2 lay out as overlay.
        switch (mGroupLayout) {
            case 1:
                layoutLinearHorizontal();
                break;
            case 2:
                layoutLinearVertical();
                break;
            default:
                layoutLinearOverlay();
                break;
        }
        // Only the group flagged mIsXmlRootView starts the gradient walk, after the layout calls
        // above have placed its children. The walk depends on mContentWidth and mContentHeight
        // from the preceding onMeasure.
        if (mIsXmlRootView) {
            setVerticalGradientPosition(this, mIsRootGradient);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY takes the spec size as it is. AT_MOST and UNSPECIFIED both use content plus
        // padding, and the result is not capped at the AT_MOST limit.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int[] finalSize;
        // This runs before a measure path is chosen. A parent AodGroupLayout has already run its
        // own check before measuring its children, so the mode read here is already resolved.
        // Repeated measures give the same result as long as the parent's mode stays stable.
        checkReverseParentLayout();
        switch (mGroupLayout) {
            case 1:
                finalSize = measureLinearHorizontal(widthMeasureSpec, heightMeasureSpec);
                break;
            case 2:
                finalSize = measureLinearVertical(widthMeasureSpec, heightMeasureSpec);
                break;
            default:
                finalSize = measureOverlay(widthMeasureSpec, heightMeasureSpec);
                break;
        }
        // Content size is stored without padding, because getGradientOffset adds padding itself
        // when locating the content block.
        mContentWidth = finalSize[0];
        mContentHeight = finalSize[1];
        int contentWidthWithPadding = finalSize[0] + getPaddingLeft() + getPaddingRight();
        int contentHeightWithPadding = finalSize[1] + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : contentWidthWithPadding,
                heightMode == MeasureSpec.EXACTLY ? heightSize : contentHeightWithPadding);
    }

    /**
     * Overwrites the stored content height; the next onMeasure replaces it again.
     */
    public void setContentHeight(int height) {
        this.mContentHeight = height;
    }

    /**
     * Overwrites the stored content width; the next onMeasure replaces it again.
     */
    public void setContentWidth(int width) {
        this.mContentWidth = width;
    }
}
