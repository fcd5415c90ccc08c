/*
 * A view base class that keeps layout and drawing attributes (padding, size, max size, margins,
 * gradient anchors and colours, direction, alignment) and two zoom factors. Most setters store a
 * value and then call invalidate or requestLayout, while the margin setters pass through
 * EgViewHelper with the zoom factor for their axis. The zoom factors multiply margins when they
 * are set and are divided back out of measured sizes and incoming gradient distances. A direction
 * change can rotate the layout params and write the result back to the view bean.
 * getGradientDrawable builds one cached linear GradientDrawable whose bounds come from
 * getGradientPosition for the start and end anchors.
 */
package com.oplus.egview.attribute;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.oplus.egview.listener.OnAodManagerBehaviorListener;
import com.oplus.egview.listener.OnBaseDrawListener;
import com.oplus.egview.listener.OnLayoutInterface;
import com.oplus.egview.parse.XmlAttributeImpl;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.EgViewHelper;
import com.oplus.egview.widget.BaseView;

public class AttributeView extends BaseView implements OnLayoutInterface, OnBaseDrawListener,
        OnAodManagerBehaviorListener {
    protected static final String DEFAULT_ELLIPSIS_HORIZONTAL = "...";

    private static final float SCALE_ONE = 1.0f;  // 默认缩放比例

    protected int mPaddingLeft;

    protected int mPaddingRight;

    protected int mPaddingBottom;

    protected int mPaddingTop;

    /**
     * Stays -1 until setAspectRatio stores a value, and that call requests a new layout because
     * the ratio affects the measured size rather than only the drawing.
     */
    protected float mRateHeight = -1;

    /**
     * Width and height are always passed together to EgViewHelper.setSize, so changing one
     * re-applies the stored value of the other.
     */
    protected int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    protected int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Max sizes are kept in pixels, and -1 means no value: setMaxWidth and setMaxHeight store -1
     * for any negative input, and updateMaxXmlValue then calls updateViewBean with the key alone
     * instead of a dp value.
     */
    protected int mMaxWidth = -1;

    protected int mMaxHeight = -1;

    /**
     * Only setRadialGradientColors sets this to true, and every linear gradient setter resets it
     * to false, so the last kind of call decides the mode.
     */
    protected boolean mIsRadialGradient = false;

    /**
     * Anchor codes 1 to 8 are handled by getGradientPosition; any other value, including the
     * default -1, gives the point (0, 0).
     */
    protected int mLinearGradientStart = -1;

    protected int mLinearGradientEnd = -1;

    /**
     * Radial and linear modes share one colour array, so getLinearGradientColors returns whatever
     * was stored last, even if it came from setRadialGradientColors.
     */
    protected int[] mGradientColors;

    protected int mIconRes;

    protected int mTextRes;

    protected boolean mCancelLinearStartMargin;

    /**
     * Direction 2 flips the gradient orientation and rotates margins one way in
     * updateLayoutParams, and direction 1 rotates them the other way; any other value swaps width
     * and height but leaves the margins alone.
     */
    protected int mDriection = 2;

    protected int mAlignment = 2;

    /**
     * Both zoom factors start at 1.0, so the zoom helpers and the unscaling divisions change
     * nothing until setZoomX or setZoomY is called.
     */
    private float mZoomX = SCALE_ONE;

    private float mZoomY = SCALE_ONE;

    private GradientDrawable mGradientDrawable;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public AttributeView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文对象
     * @param attrs   资源属性对象
     */
    public AttributeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * 构造函数
     *
     * @param context  上下文对象
     * @param attrs    资源属性对象
     * @param styleRes 样式资源ID
     */
    public AttributeView(Context context, AttributeSet attrs, int styleRes) {
        super(context, attrs, styleRes);
    }

    /**
     * Keeps each colour's RGB and replaces its alpha with the given fraction, where 0 is
     * transparent and 1 is opaque; for example 0xFF112233 with alpha 0.5 becomes 0x80112233, and a
     * null or empty array is returned unchanged.
     */
    static public int[] convertColors(int[] colors, float alpha) {
        if (colors != null && colors.length > 0) {
            int[] newColor = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                Color tempColor = Color.valueOf(colors[i]);
                newColor[i] = Color.argb(alpha,
                        tempColor.red(),
                        tempColor.green(),
                        tempColor.blue());
            }
            return newColor;
        }
        return colors;
    }

    @Override
    public void setLinearGradient(int startGradient, int endGradient, int[] colors) {
        // The whole update is skipped when colors is null or both anchors are the same, so a
        // gradient with no extent is never stored and no field changes partway.
        if (colors != null && startGradient != endGradient) {
            mIsRadialGradient = false;
            mGradientColors = colors;
            mLinearGradientStart = startGradient;
            mLinearGradientEnd = endGradient;
            invalidate();
        }
    }

    @Override
    public void setCancelLinearStartMargin(boolean cancelStartMargin) {
        mCancelLinearStartMargin = cancelStartMargin;
    }

    @Override
    public void setMarginStart(int marginStart) {
        // Each margin setter passes its own mode code (1 left, 2 top, 3 right, 4 bottom, 5 start,
        // 6 end) and scales by mZoomX for horizontal sides and mZoomY for vertical sides, or by
        // 1.0 when needZoomMargin returns false.
        int mode = 5;
        EgViewHelper.INSTANCE.setMargin(this, mode, marginStart,
                needZoomMargin() ? mZoomX : SCALE_ONE);
    }

    @Override
    public void setMarginEnd(int marginEnd) {
        int mode = 6;
        EgViewHelper.INSTANCE.setMargin(this, mode, marginEnd,
                needZoomMargin() ? mZoomX : SCALE_ONE);
    }

    @Override
    public void setMarginLeft(int marginLeft) {
        int mode = 1;
        EgViewHelper.INSTANCE.setMargin(this, mode, marginLeft,
                needZoomMargin() ? mZoomX : SCALE_ONE);
    }

    @Override
    public void setMarginTop(int marginTop) {
        int mode = 2;
        EgViewHelper.INSTANCE.setMargin(this, mode, marginTop,
                needZoomMargin() ? mZoomY : SCALE_ONE);
    }

    @Override
    public void setMarginRight(int marginRight) {
        int mode = 3;
        EgViewHelper.INSTANCE.setMargin(this, mode, marginRight, needZoomMargin()
                ? mZoomX : SCALE_ONE);
    }

    @Override
    public void setMarginBottom(int marginBottom) {
        int mode = 4;
        EgViewHelper.INSTANCE.setMargin(this, mode, marginBottom, needZoomMargin()
                ? mZoomY : SCALE_ONE);
    }

    @Override
    public void setAspectRatio(float rateHeight) {
        this.mRateHeight = rateHeight;
        requestLayout();
    }

    @Override
    public void setPaddingLeft(int left) {
        // Padding arguments are dp values converted to pixels and truncated by the cast, and every
        // padding setter re-applies all four stored values, so earlier sides are kept.
        mPaddingLeft = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, left);
        setPadding();
    }

    @Override
    public void setPaddingRight(int right) {
        mPaddingRight = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, right);
        setPadding();
    }

    @Override
    public void setPaddingBottom(int bottom) {
        mPaddingBottom = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, bottom);
        setPadding();
    }

    @Override
    public void setPaddingTop(int top) {
        mPaddingTop = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, top);
        setPadding();
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
        EgViewHelper.INSTANCE.setSize(this, mWidth, mHeight);
    }

    @Override
    public void setWidth(int width) {
        mWidth = width;
        EgViewHelper.INSTANCE.setSize(this, mWidth, mHeight);
    }

    @Override
    public void setMaxHeight(int height) {
        // A max size only changes how the view draws, so this calls invalidate and not
        // requestLayout.
        mMaxHeight = height < 0 ? -1 : (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, height);
        invalidate();
    }

    @Override
    public void setMaxWidth(int width) {
        mMaxWidth = width < 0 ? -1 : (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, width);
        invalidate();
    }

    @Override
    public void setRadialGradientColors(int[] colors) {
        if (colors == null) {
            return;
        }
        mIsRadialGradient = true;
        mGradientColors = colors;
        invalidate();
    }

    @Override
    public void setLinearGradientStart(int startGradient) {
        // Unlike setLinearGradientColors, this and setLinearGradientEnd only store the anchor and
        // do not invalidate, so the view is not redrawn until a later call does.
        mIsRadialGradient = false;
        mLinearGradientStart = startGradient;
    }

    @Override
    public void setLinearGradientEnd(int endGradient) {
        mIsRadialGradient = false;
        mLinearGradientEnd = endGradient;
    }

    @Override
    public void setLinearGradientColors(int[] colors) {
        mIsRadialGradient = false;
        mGradientColors = colors;
        invalidate();
    }

    @Override
    public int getDirection() {
        return mDriection;
    }

    @Override
    public void setDirection(int direction) {
        setDirection(direction, true);
    }

    @Override
    public void setDirection(int direction, boolean needInvalidate) {
        setDirection(direction, needInvalidate, false);
    }

    @Override
    public void setDirection(int direction, boolean needInvalidate, boolean needUpdateViewBean) {
        // Returning early when the direction has not changed matters because updateLayoutParams
        // rotates the current params in place, and running it again would rotate them a second
        // time.
        if (direction == mDriection) {
            return;
        }
        mDriection = direction;
        // Only the three-argument overload can pass true here, because the one- and two-argument
        // forms pass false, so they change the direction without rotating the layout params.
        if (needUpdateViewBean) {
            updateLayoutParams();
        }

        if (needInvalidate) {
            requestLayout();
        }
    }

    @Override
    public void setGradientDisRight(int disRight) {
        // 传入值已按缩放计算，这里还原为未缩放的值
        super.setGradientDisRight(Math.round(disRight / mZoomX));
    }

    @Override
    public void setGradientDisBottom(int disBottom) {
        // Like setGradientDisRight, the incoming value is already zoomed and is divided back out,
        // so 30 with a zoom of 1.5 is stored as 20.
        super.setGradientDisBottom(Math.round(disBottom / mZoomY));
    }

    @Override
    public int getAlignment() {
        return mAlignment;
    }

    @Override
    public void setAlignment(int alignment) {
        setAlignment(alignment, true);
    }

    @Override
    public void setAlignment(int alignment, boolean needInvalidate) {
        // The alignment is stored and redrawn even if it has not changed, because there is no
        // early return here as there is in setDirection.
        this.mAlignment = alignment;

        if (needInvalidate) {
            invalidate();
        }
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        this.mIconRes = iconRes;
    }

    public int getTextRes() {
        return mTextRes;
    }

    public void setTextRes(int textRes) {
        this.mTextRes = textRes;
    }

    public boolean isCancelLinearStartMargin() {
        return mCancelLinearStartMargin;
    }

    @Override
    public int[] getLinearGradientColors() {
        return mGradientColors;
    }

    /**
     * 未缩放时的测量宽度
     */
    protected int getRealMeasuredWidth() {
        // The cast truncates, so a measured width of 301 at zoom 1.5 gives 200. The gradient code
        // uses this unscaled width in the rotated coordinate branch.
        return (int) (super.getMeasuredWidth() / mZoomX);
    }

    protected int getRealMeasuredHeight() {
        return (int) (super.getMeasuredHeight() / mZoomY);
    }

    /**
     * Converts a pixel value to dp and truncates it to an int. updateLayoutParams uses it for the
     * margins it writes to the view bean.
     */
    private int pixelsToDp(int heightDp) {
        return (int) (EgCommonHelper.INSTANCE.pixelsToDp(mContext, heightDp));
    }

    private void setPadding() {
        setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    protected void updateLayoutParams() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Without layout params nothing changes, and this includes the max-size swap, because that
        // swap happens only after this check.
        if (layoutParams == null) {
            return;
        }

        // The view is turned a quarter turn, so the horizontal limit becomes the vertical one and
        // the vertical limit becomes the horizontal one.
        int temp = mMaxWidth;
        mMaxWidth = mMaxHeight;
        mMaxHeight = temp;

        // 旋转一下
        int oldWidth = layoutParams.width;
        int oldHeight = layoutParams.height;
        int oldStartMargin = layoutParams.leftMargin;
        int oldTopMargin = layoutParams.topMargin;
        int oldEndMargin = layoutParams.rightMargin;
        int oldBottomMargin = layoutParams.bottomMargin;
        // Size swap
        layoutParams.width = oldHeight;
        layoutParams.height = oldWidth;

        // mDriection already holds the new direction here. With old margins (left, top, right,
        // bottom) = (1, 2, 3, 4), direction 2 gives (4, 1, 2, 3) and direction 1 gives (2, 3, 4,
        // 1).
        if (mDriection == 2) {
            layoutParams.setMargins(oldBottomMargin, oldStartMargin, oldTopMargin, oldEndMargin);
        } else if (mDriection == 1) {
            layoutParams.setMargins(oldTopMargin, oldEndMargin, oldBottomMargin, oldStartMargin);
        }

        // 如果有maxWidth和maxHeight，也要同步进行更新
        if (mMaxWidth != -1 || mMaxHeight != -1) {
            updateMaxXmlValue("maxWidth", mMaxWidth);
            updateMaxXmlValue("maxHeight", mMaxHeight);
        }

        // 更新到该类上
        updateViewBean("width", XmlAttributeImpl.getInstance()
                .getXmlSize(mContext, layoutParams.width));
        updateViewBean("height", XmlAttributeImpl.getInstance()
                .getXmlSize(mContext, layoutParams.height));
        updateViewBean("marginLeft", pixelsToDp(layoutParams.leftMargin));
        updateViewBean("marginTop", pixelsToDp(layoutParams.topMargin));
        updateViewBean("marginRight", pixelsToDp(layoutParams.rightMargin));
        updateViewBean("marginBottom", pixelsToDp(layoutParams.bottomMargin));
    }

    // Max属性不是Margin属性，在旋转的时候需要手动处理
    private void updateMaxXmlValue(String highKey, int originPixelValue) {
        if (originPixelValue == -1) {
            updateViewBean(highKey);
        } else {
            int dpValue = (int) (EgCommonHelper.INSTANCE.pixelsToDp(mContext, originPixelValue));
            updateViewBean(highKey, dpValue);
        }
    }

    /**
     * Each call multiplies the current margins by the new factor instead of replacing an earlier
     * scale, so a left margin of 10 becomes 20 after setZoomX(2) and 40 after a second
     * setZoomX(2).
     */
    public void setZoomX(float zoomX) {
        mZoomX = zoomX;
        if (needZoomMargin()) {
            zoomXMargin();
        }
    }

    public void setZoomY(float zoomY) {
        mZoomY = zoomY;
        if (needZoomMargin()) {
            zoomYMargin();
        }
    }

    public float getZoomX() {
        return mZoomX;
    }

    public float getZoomY() {
        return mZoomY;
    }

    /**
     * Rounds to the nearest pixel, so 15 at zoom 1.5 gives 23, because 22.5 rounds up.
     */
    protected int zoomXInt(int size) {
        return Math.round(size * mZoomX);
    }

    protected int zoomYInt(int size) {
        return Math.round(size * mZoomY);
    }

    protected float zoomXFloat(float size) {
        return size * mZoomX;
    }

    protected float zoomYFloat(float size) {
        return size * mZoomY;
    }

    /**
     * 是否需要图层缩放对Margin生效
     *
     * @return true：受图层缩放影响 false：不受影响
     */
    protected boolean needZoomMargin() {
        return true;
    }

    private void zoomXMargin() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;

            // The start and end margins are read before left and right are rewritten, so each one
            // is scaled from its value before the zoom was applied.
            int marginStart = marginLayoutParams.getMarginStart();
            int marginEnd = marginLayoutParams.getMarginEnd();
            marginLayoutParams.leftMargin = Math.round(marginLayoutParams.leftMargin * mZoomX);
            marginLayoutParams.rightMargin = Math.round(marginLayoutParams.rightMargin * mZoomX);
            marginLayoutParams.setMarginStart(Math.round(marginStart * mZoomX));
            marginLayoutParams.setMarginEnd(Math.round(marginEnd * mZoomX));
        }
    }

    private void zoomYMargin() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;

            // Only top and bottom are scaled because vertical margins have no start or end form.
            marginLayoutParams.topMargin = Math.round(marginLayoutParams.topMargin * mZoomY);
            marginLayoutParams.bottomMargin = Math.round(marginLayoutParams.bottomMargin * mZoomY);
        }
    }

    @Override
    public void handleMessageFromAODManager(int msgId, Bundle bundle) {

    }

    protected GradientDrawable getGradientDrawable(int dx, int dy) {
        // 方向为2时渐变需要旋转
        boolean reversal = mDriection == 2;

        // One drawable is created and reused, and each call resets its orientation, colours, type
        // and bounds, so every caller gets the same instance.
        if (mGradientDrawable == null) {
            mGradientDrawable = new GradientDrawable();
        }
        mGradientDrawable.setOrientation(
                reversal ? GradientDrawable.Orientation.BL_TR : GradientDrawable.Orientation.TL_BR);
        mGradientDrawable.setColors(mGradientColors);
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        float[] startPoint = getGradientPosition(reversal, mLinearGradientStart,
                getRealMeasuredWidth());
        float[] endPoint = getGradientPosition(reversal, mLinearGradientEnd,
                getRealMeasuredWidth());
        // When reversed, the y values of the start and end points swap roles for top and bottom.
        // Unreversed, with start anchor 1, end anchor 3, left 10, top 5, right 200, bottom 100 and
        // dx = dy = 0, the bounds are (-10, -5, 200, 100).
        if (reversal) {
            mGradientDrawable.setBounds(((int) (startPoint[0] - dx)),
                    ((int) endPoint[1] - dy), ((int) (endPoint[0] - dx)),
                    ((int) startPoint[1] - dy));
        } else {
            mGradientDrawable.setBounds(((int) (startPoint[0] - dx)),
                    ((int) startPoint[1] - dy), ((int) (endPoint[0] - dx)),
                    ((int) endPoint[1] - dy));
        }
        return mGradientDrawable;
    }

    /**
     * Each anchor code picks a corner or an edge midpoint from the gradient distances: 1 uses left
     * and top, 2 right and top, 3 right and bottom, 4 left and bottom, and 5 to 8 use midpoints.
     * When reversed, the point is mapped to (x, y) = (vertical offset, measuredWidth ± horizontal
     * offset) to match the rotated view.
     */
    protected float[] getGradientPosition(boolean reversal, int gradient, float measuredWidth) {
        float[] point;
        switch (gradient) {
            case 1:
                if (reversal) {
                    point = new float[]{(-mGradientDisTop), (measuredWidth + mGradientDisLeft)};
                } else {
                    point = new float[]{(-mGradientDisLeft), (-mGradientDisTop)};
                }
                break;
            case 2:
                if (reversal) {
                    point = new float[]{(-mGradientDisTop), (measuredWidth - mGradientDisRight)};
                } else {
                    point = new float[]{(mGradientDisRight), (-mGradientDisTop)};
                }
                break;
            case 4:
                if (reversal) {
                    point = new float[]{(mGradientDisBottom), (measuredWidth + mGradientDisLeft)};
                } else {
                    point = new float[]{(-mGradientDisLeft), (mGradientDisBottom)};
                }
                break;
            case 3:
                if (reversal) {
                    point = new float[]{(mGradientDisBottom), (measuredWidth - mGradientDisRight)};
                } else {
                    point = new float[]{(mGradientDisRight), (mGradientDisBottom)};
                }
                break;
            case 5: {
                // Integer halving: with left 10 and right 200, centerX is 105 and disX is 95, so
                // the point sits at the horizontal centre of the gradient.
                int centerX = (mGradientDisLeft + mGradientDisRight) / 2;
                int disX = centerX - mGradientDisLeft;
                if (reversal) {
                    point = new float[]{(-mGradientDisTop), mGradientDisLeft + measuredWidth - centerX};
                } else {
                    point = new float[]{disX, (-mGradientDisTop)};
                }
                break;
            }
            case 6: {
                int centerY = (mGradientDisTop + mGradientDisBottom) / 2;
                int disY = centerY - mGradientDisTop;
                if (reversal) {
                    point = new float[]{disY, measuredWidth - mGradientDisRight};
                } else {
                    point = new float[]{mGradientDisRight, disY};
                }
                break;
            }
            case 7: {
                int centerX = (mGradientDisLeft + mGradientDisRight) / 2;
                int disX = centerX - mGradientDisLeft;
                if (reversal) {
                    point = new float[]{mGradientDisBottom, mGradientDisLeft + measuredWidth - centerX};
                } else {
                    point = new float[]{disX, mGradientDisBottom};
                }
                break;
            }
            case 8: {
                int centerY = (mGradientDisTop + mGradientDisBottom) / 2;
                int disY = centerY - mGradientDisTop;
                if (reversal) {
                    point = new float[]{disY, mGradientDisLeft + measuredWidth};
                } else {
                    point = new float[]{-mGradientDisLeft, disY};
                }
                break;
            }
            default:
                // Unknown anchor codes fall back to (0, 0) rather than failing, so a bad code
                // still gives a drawable, though one placed at the origin.
                point = new float[2];
                break;
        }
        return point;
    }
}
