/*
 * Abstract ViewGroup counterpart of the base view class: it holds a live ViewBean, a clone taken
 * when the bean is set, and a ViewChildBean that the type and switch queries read. setChildBean
 * stores the bean, then runs the initWithFeature hook. Most setSupport setters store a flag and
 * report it under a feature key to DispatchBusinessManager. setSupportIndex only reports, while
 * the RTL, horizontal-reverse, reverse-parent and customize setters only store. Gradient distances
 * have both setters and getters here.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.parse.ViewChildBean;

/**
 * <p>
 * Base class for other ViewGroup used to display EGView
 */
public abstract class BaseViewGroup extends ViewGroup {

    protected ViewBean mOriginViewBean; // copy of the view bean as it was set
    /**
     * Edited in place by updateViewBean; it is null until setViewBean, and updates made before
     * then are dropped.
     */
    protected ViewBean mViewBean;

    protected Context mContext;
    protected ViewChildBean mChildBean;

    // update viewInfoBean cache
    protected boolean mSupportRTL;
    protected boolean mSupportHorReverse;
    protected boolean mSupportGroupChangeGravity;
    protected boolean mSupportReverseParent;
    protected boolean mSupportSkipAnimation;
    protected boolean mSupportCustomize;
    protected boolean mSupportChangeLayout;
    protected boolean mSupportSetToLockWallpaper;
    protected boolean mSupportSetToLauncherWallpaper;

    protected int mGradientDisLeft;
    protected int mGradientDisRight;
    protected int mGradientDisTop;
    protected int mGradientDisBottom;

    public BaseViewGroup(Context context) {
        this(context, null);
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr; every constructor ends in the three-argument form, so
        // mContext is set on every path.
        this(context, attrs, -1);
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setChildBean(ViewChildBean viewInfoBean) {
        // The field is set before the hook so an initWithFeature override sees the new bean; the
        // hook runs on every call.
        mChildBean = viewInfoBean;
        initWithFeature();
    }

    /**
     * Initializes the view group according to its supported features.
     * Subclasses may override this method if needed.
     */
    public void initWithFeature() {
    }

    public void setViewBean(ViewBean viewBean) {
        mViewBean = viewBean;
        // A null viewBean throws NullPointerException here because clone() is called on it;
        // mOriginViewBean keeps that clone, while mViewBean is the object updateViewBean edits.
        mOriginViewBean = (ViewBean) viewBean.clone();
    }

    /**
     * clear instance member
     */
    public void clear() {
        // do override to release resource
    }

    /**
     * setSupportIndex
     *
     * @param supportIndex boolean
     */
    public void setSupportIndex(boolean supportIndex) {
        // No field is stored, so this value exists only in what DispatchBusinessManager received.
        setSupportCacheViews("supportIndex", supportIndex);
    }

    /**
     * setSupportChangeLayout
     *
     * @param supportChangeLayout boolean
     */
    public void setSupportChangeLayout(boolean supportChangeLayout) {
        mSupportChangeLayout = supportChangeLayout;
        setSupportCacheViews("supportChangeLayout", mSupportChangeLayout);
    }

    /**
     * setSupportGroupChangeGravity
     *
     * @param supportGroupChangeGravity boolean
     */
    public void setSupportGroupChangeGravity(boolean supportGroupChangeGravity) {
        mSupportGroupChangeGravity = supportGroupChangeGravity;
        setSupportCacheViews("supportGroupChangeGravity", mSupportGroupChangeGravity);
    }

    /**
     * setSupportRTL
     *
     * @param supportRTL boolean
     */
    public void setSupportRTL(boolean supportRTL) {
        // This setter and the two below store the flag without reporting it to
        // DispatchBusinessManager.
        mSupportRTL = supportRTL;
    }

    /**
     * setSupportHorReverse
     *
     * @param supportHorReverse boolean
     */
    public void setSupportHorReverse(boolean supportHorReverse) {
        mSupportHorReverse = supportHorReverse;
    }

    /**
     * setSupportReverseParent
     *
     * @param supportReverseParent boolean
     */
    public void setSupportReverseParent(boolean supportReverseParent) {
        mSupportReverseParent = supportReverseParent;
    }

    /**
     * setSupportSkipAnimation
     *
     * @param skipAnimation boolean
     */
    public void setSupportSkipAnimation(boolean skipAnimation) {
        mSupportSkipAnimation = skipAnimation;
        setSupportCacheViews("supportSkipAnimation", mSupportSkipAnimation);
    }

    /**
     * setSupportSetToLockWallpaper
     *
     * @param supportSetToLockWallpaper boolean
     */
    public void setSupportSetToLockWallpaper(boolean supportSetToLockWallpaper) {
        mSupportSetToLockWallpaper = supportSetToLockWallpaper;
        setSupportCacheViews("supportSetToLockWallpaper", mSupportSetToLockWallpaper);
    }

    /**
     * setSupportSetLauncherWallpaper
     *
     * @param supportSetToLauncherWallpaper boolean
     */
    public void setSupportSetLauncherWallpaper(boolean supportSetToLauncherWallpaper) {
        mSupportSetToLauncherWallpaper = supportSetToLauncherWallpaper;
        // The key drops the "To" that the field and parameter names carry; lookups by key must use
        // this exact string.
        setSupportCacheViews("supportSetLauncherWallpaper", mSupportSetToLauncherWallpaper);
    }

    /**
     * setSupportCacheViews
     *
     * @param featType feature type
     * @param supportMethod is support the method
     */
    private void setSupportCacheViews(String featType, boolean supportMethod) {
        // Passes the context, this view group, the key and the value, so the manager learns which
        // instance each report came from.
        DispatchBusinessManager.setSupportCacheViews(mContext, this, featType, supportMethod);
    }

    /**
     * setSupportCustomize
     *
     * @param mSupportCustomize boolean
     */
    public void setSupportCustomize(boolean mSupportCustomize) {
        // The parameter shadows the field, which is why the assignment needs this.
        this.mSupportCustomize = mSupportCustomize;
    }

    /**
     * getSupportCustomize
     */
    public boolean getSupportCustomize() {
        return this.mSupportCustomize;
    }


    public ViewChildBean getChildBean() {
        return mChildBean;
    }

    /**
     * Clear the invoked callBack
     */
    public void clearChildBeanInvoke() {
        // Requires a prior setChildBean with a non-null bean; otherwise this throws
        // NullPointerException.
        mChildBean.setInvokeCallback(null);
    }

    /**
     * Update update view bean
     *
     * @param fieldName String
     * @param fieldNewValue Object
     */
    public void updateViewBean(String fieldName, Object fieldNewValue) {
        // Updates made before setViewBean are dropped silently.
        if (mViewBean == null) {
            return;
        }
        mViewBean.updateMethod(fieldName, fieldNewValue);
    }

    public int getGradientDisLeft() {
        return mGradientDisLeft;
    }

    public int getGradientDisRight() {
        return mGradientDisRight;
    }

    public int getGradientDisTop() {
        return mGradientDisTop;
    }

    public int getGradientDisBottom() {
        return mGradientDisBottom;
    }

    public void setGradientDisLeft(int gradientDisLeft) {
        mGradientDisLeft = gradientDisLeft;
    }

    public void setGradientDisRight(int gradientDisRight) {
        mGradientDisRight = gradientDisRight;
    }

    public void setGradientDisTop(int gradientDisTop) {
        mGradientDisTop = gradientDisTop;
    }

    public void setGradientDisBottom(int gradientDisBottom) {
        mGradientDisBottom = gradientDisBottom;
    }

    public boolean isServiceType() {
        // A null child bean counts as type 0, so this, isHomeType (2) and isEditType (3) all
        // return false; a bean with type 2 makes only isHomeType true.
        return (mChildBean == null ? 0 : mChildBean.getParentType()) == 1;
    }

    public boolean isSwitchOn() {
        return mChildBean != null && mChildBean.getSwitchOn();
    }

    public boolean isHomeType() {
        return (mChildBean == null ? 0 : mChildBean.getParentType()) == 2;
    }

    public boolean isEditType() {
        return (mChildBean == null ? 0 : mChildBean.getParentType()) == 3;
    }

    public Object getInvokeCallback() {
        // Returns null both when no child bean is set and when the bean's callback is null.
        return mChildBean == null ? null : mChildBean.getInvokeCallback();
    }

    public String getViewBeanId() {
        // There is no null guard, so call this only after setViewBean.
        return mViewBean.getId();
    }

}
