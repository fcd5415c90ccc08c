/*
 * Abstract base for a container view that keeps the layout attributes set through
 * OnContainerLayoutInterface: size, aspect ratio, padding, gravity, child arrangement mode and
 * several flags. The gravity, arrangement and ratio setters only store their value and call
 * requestLayout, leaving its use to subclasses. Width and height are pushed through
 * EgViewHelper.setSize and margins through EgViewHelper.setMargin. Padding is converted from dp
 * and reapplied on all four sides at once. The reset, XML-root and gradient flags are plain state
 * that other code reads and sets.
 */
package com.oplus.egview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.oplus.egview.listener.OnContainerLayoutInterface;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.EgViewHelper;
import com.oplus.egview.widget.BaseViewGroup;

/** 根节点  */
public abstract class AttributeGroupLayout extends BaseViewGroup implements OnContainerLayoutInterface {
    protected static final String TAG = "AttributeRootLayout";
    /** 布局 */
    public static final int GRAVITY_LEFT = 1;
    public static final int GRAVITY_TOP = 2;
    public static final int GRAVITY_RIGHT = 3;
    public static final int GRAVITY_BOTTOM = 4;
    public static final int GRAVITY_LEFT_AND_TOP = 5;
    public static final int GRAVITY_RIGHT_AND_TOP = 6;
    public static final int GRAVITY_LEFT_AND_BOTTOM = 7;
    public static final int GRAVITY_RIGHT_AND_BOTTOM = 8;
    public static final int GRAVITY_CENTER = 9;
    public static final int GRAVITY_START = 10;
    public static final int GRAVITY_END = 11;

    /** view布局 */
    public static final int GROUP_LAYOUT_HORIZONTAL = 1;
    public static final int GROUP_LAYOUT_VERTICAL = 2;
    public static final int GROUP_LAYOUT_OVERLAY = 3;

    /**
     * Both default to WRAP_CONTENT, and setWidth and setHeight each pass the pair to
     * EgViewHelper.setSize, so changing one resends the last stored value of the other.
     */
    protected int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /** 宽/高比 */
    protected float mRateHeight = -1;

    /** 内边距 */
    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;

    /** view布局 */
    protected int mGroupLayout = GROUP_LAYOUT_VERTICAL;

    /** 内部控件布局 */
    protected int mGravity = GRAVITY_CENTER;

    /**排版是否需要根据mGroupLayout进行子View的重新设置*/
    protected boolean mNeedResetGroupLayout = false;
    /**排版是否需要根据mGravity进行子View的重新设置*/
    protected boolean mNeedResetGravity = false;
    /**排版是否需要根据mWidth和mHeight进行子View的重新设置*/
    protected boolean mNeedResetSize = false;

    /** 检测是否是XML解析获得RootView节点 */
    protected boolean mIsXmlRootView;

    protected boolean mIsRootGradient;

    public AttributeGroupLayout(Context context) {
        this(context, null);
    }

    public AttributeGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AttributeGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置上下左右四个方向的内边距 padding
     */
    private void setPadding() {
        // View.setPadding takes pixels, which is why the public padding setters convert from dp
        // before this call reuses all four stored values.
        setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    /**
     * 得到内部控件布局
     *
     * @return 内部控件布局
     */
    public int getGravity() {
        return mGravity;
    }

    /**
     * view布局
     *
     * @return view布局
     */
    public int getGroupLayout() {
        return mGroupLayout;
    }

    /**
     * 检测是否是XML解析获得RootView节点
     *
     * @return 是则返回true，否则返回false
     */
    public boolean getIsXmlRootView() {
        return mIsXmlRootView;
    }

    public boolean isNeedResetGravity() {
        return mNeedResetGravity;
    }

    public boolean isNeedResetGroupLayout() { return mNeedResetGroupLayout;}

    public boolean isNeedResetSize() { return mNeedResetSize;}

    public boolean isRootGradient() {
        return mIsRootGradient;
    }

    /**
     * 设置宽高比
     *
     * @param height 宽高比值
     */
    @Override
    public void setAspectRatio(float height) {
        mRateHeight = height;
        requestLayout();
    }

    /**
     * 设置内部控件布局
     *
     * @param gravity 内部控件布局
     */
    @Override
    public void setGravity(int gravity) {
        // No range check is made, so any int is stored, including values outside GRAVITY_LEFT to
        // GRAVITY_END, and requestLayout schedules a new measure and layout pass so the stored
        // value can take effect.
        mGravity = gravity;
        requestLayout();
    }

    /**
     * 设置view布局
     *
     * @param value view布局
     */
    @Override
    public void setGroupLayout(int value) {
        // Like setGravity, this accepts any int rather than only the GROUP_LAYOUT_* constants
        // before requesting a new layout.
        mGroupLayout = value;
        requestLayout();
    }

    /**
     * 设置高度
     *
     * @param mHeight 节点的高度
     */
    @Override
    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
        // For example, after setWidth(200) while the height is still WRAP_CONTENT, setSize
        // receives (200, WRAP_CONTENT).
        EgViewHelper.INSTANCE.setSize(this, mWidth, mHeight);
    }

    public void setIsRootGradient(boolean value) {
        mIsRootGradient = value;
    }

    /**
     * 设置检测是否是XML解析获得RootView节点
     *
     * @param value 是则为true，否则为false
     */
    public void setIsXmlRootView(boolean value) {
        mIsXmlRootView = value;
    }

    /**
     * 设置下间隔
     *
     * @param mMarginBottom item的下间隔
     */
    @Override
    public void setMarginBottom(int mMarginBottom) {
        // Margins go straight to EgViewHelper.setMargin with a fixed selector for each setter and,
        // unlike size and padding, are not kept in fields.
        EgViewHelper.INSTANCE.setMargin(this, 4, mMarginBottom, 1f);
    }

    /**
     * 设置右间隔
     *
     * @param mMarginRight item的右间隔
     */
    @Override
    public void setMarginEnd(int mMarginRight) {
        // This selector differs from the one in setMarginRight, so end and right margins are sent
        // as distinct requests even though both parameters share a name.
        EgViewHelper.INSTANCE.setMargin(this, 6, mMarginRight, 1f);
    }

    /**
     * 设置左间隔
     *
     * @param mMarginLeft item的左间隔
     */
    @Override
    public void setMarginLeft(int mMarginLeft) {
        EgViewHelper.INSTANCE.setMargin(this, 1, mMarginLeft, 1f);
    }

    /**
     * 设置右间隔
     *
     * @param mMarginRight item的右间隔
     */
    @Override
    public void setMarginRight(int mMarginRight) {
        EgViewHelper.INSTANCE.setMargin(this, 3, mMarginRight, 1f);
    }

    /**
     * 设置左间隔
     *
     * @param mMarginLeft item的左间隔
     */
    @Override
    public void setMarginStart(int mMarginLeft) {
        EgViewHelper.INSTANCE.setMargin(this, 5, mMarginLeft, 1f);
    }

    /**
     * 设置上间隔
     *
     * @param mMarginTop item的上间隔
     */
    @Override
    public void setMarginTop(int mMarginTop) {
        EgViewHelper.INSTANCE.setMargin(this, 2, mMarginTop, 1f);
    }

    public void setNeedResetGravity(boolean value) {
        mNeedResetGravity = value;
    }

    public void setNeedResetGroupLayout(boolean value) {
        mNeedResetGroupLayout = value;
    }

    public void setNeedResetSize(boolean value) {
        mNeedResetSize = value;
    }

    /**
     * 设置底内边距
     *
     * @param mPaddingBottom 底内边距
     */
    @Override
    public void setPaddingBottom(int mPaddingBottom) {
        // The dpToPixels result is cast to int, which drops any fraction, before all four paddings
        // are reapplied.
        this.mPaddingBottom = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, mPaddingBottom);
        setPadding();
    }

    /**
     * 设置左内边距
     *
     * @param mPaddingLeft 左内边距
     */
    @Override
    public void setPaddingLeft(int mPaddingLeft) {
        this.mPaddingLeft = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, mPaddingLeft);
        setPadding();
    }

    /**
     * 设置右内边距
     *
     * @param mPaddingRight 右内边距
     */
    @Override
    public void setPaddingRight(int mPaddingRight) {
        this.mPaddingRight = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, mPaddingRight);
        setPadding();
    }

    /**
     * 设置顶内边距
     *
     * @param mPaddingTop 顶内边距
     */
    @Override
    public void setPaddingTop(int mPaddingTop) {
        this.mPaddingTop = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, mPaddingTop);
        setPadding();
    }

    /**
     * 设置宽度
     *
     * @param mWidth 节点的宽度
     */
    @Override
    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
        EgViewHelper.INSTANCE.setSize(this, mWidth, mHeight);
    }

    /**
     * This method and the max and min size setters below have empty bodies, so calling them
     * changes nothing on this layout.
     */
    @Override
    public void setCancelLinearStartMargin(boolean value) {
    }

    @Override
    public void setMaxHeight(int mMaxHeight) {
    }

    @Override
    public void setMaxWidth(int mMaxWidth) {
    }

    public void setMinHeight(int mMinHeight) {
    }

    public void setMinWidth(int mMinWidth) {
    }
}
