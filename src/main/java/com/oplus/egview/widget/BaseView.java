/*
 * Abstract base for custom views that holds a parsed ViewBean and a ViewChildBean and exposes them
 * through feature flags and state queries. setViewBean keeps the live bean plus a clone taken at
 * set time, and updateViewBean edits only the live one. setChildBean stores the child bean, then
 * runs the initWithFeature hook. The is... queries read the child bean and answer false or 0 while
 * none is set. Each public setSupport setter records its flag in a protected field, then reports
 * the same value under a fixed feature key to DispatchBusinessManager, along with the context and
 * this view.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.parse.ViewChildBean;

/**
 * <p>
 * Base Class for View
 */
public abstract class BaseView extends View {

    protected ViewBean mOriginViewBean; // copy of the view bean as it was set
    /**
     * Live bean that updateViewBean edits in place; it is null until setViewBean, and while it is
     * null both updateViewBean overloads do nothing.
     */
    protected ViewBean mViewBean;

    protected Context mContext;
    /**
     * Source for getDateMode, getInvokeCallback and the is... queries; it is null until
     * setChildBean, and those queries then fall back to false, 0 or null.
     */
    protected ViewChildBean mChildBean;

    // update viewInfoBean cache
    protected boolean mSupportSkipAnimation;
    protected boolean mSupportCustomize;
    protected boolean mSupportGroupShowUV;
    /**
     * The only flag that starts true, so getSupportChangeWithAdditional reports true unless the
     * private setter changes it; every other flag starts false.
     */
    protected boolean mSupportChangeWithAdditional = true;
    protected boolean mSupportGroupShowBattery;
    protected boolean mSupportGroupShowMedia;
    protected boolean mSupportGroupShowDate;
    protected boolean mSupportGroupShowTime;
    protected boolean mSupportVisibleUV;
    protected boolean mSupportVisiableDate;
    protected boolean mSupportVisiableTime;
    protected boolean mSupportVisiableBattery;
    protected boolean mSupportVisiableMedia;
    protected boolean mSupportVisiablePoint;
    protected boolean mSupportText;
    protected boolean mSupportTextEmpty;
    protected boolean mSupportImageBlur;
    protected boolean mSupportImageRound;
    protected boolean mSupportGradientColors;
    protected boolean mSupportLetterSpace;
    protected boolean mSupportLineSpace;
    protected boolean mSupportAlignment;
    protected boolean mSupportTextSize;
    protected boolean mSupportTextThickness;
    protected boolean mSupportGroupShowLunar;
    protected boolean mSupportGroupShowNotification;
    protected boolean mSupportVisibleNotification;
    protected boolean mSupportVisiableLunar;
    protected boolean mSupportDirection;

    /**
     * Gradient distances start at 0 and are written only through the setters below; this class has
     * no getters for them, so only subclasses read them.
     */
    protected int mGradientDisLeft;
    protected int mGradientDisRight;
    protected int mGradientDisTop;
    protected int mGradientDisBottom;

    public BaseView(Context context) {
        // The one-argument form passes null attributes, so the view is built without XML
        // attributes.
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr; every constructor ends in the three-argument form, so
        // mContext is set on every path before any setter can forward it.
        this(context, attrs, -1);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setChildBean(ViewChildBean viewInfoBean) {
        // The field is set before the hook so an initWithFeature override can read the new bean;
        // the hook runs again on every call, even with the same bean or null.
        mChildBean = viewInfoBean;
        initWithFeature();
    }

    /**
     * Initializes the view according to its supported features.
     * Subclasses may override this method if needed.
     */
    public void initWithFeature() {
    }

    public void setViewBean(ViewBean viewBean) {
        mViewBean = viewBean;
        // viewBean must be non-null because clone() is called on it; the clone kept in
        // mOriginViewBean is taken now, while later updateViewBean calls go through mViewBean
        // only.
        mOriginViewBean = (ViewBean) viewBean.clone();
    }

    /**
     * clear instance member
     */
    public void clear() {
        // do override to release resource
    }

    /**
     * setSupportVisiablePoint
     *
     * @param visible boolean
     */
    public void setSupportVisiablePoint(boolean visible) {
        // Every public setSupport setter follows this order: store the flag, then report it; the
        // key string, not the field name, is what DispatchBusinessManager receives, so renaming a
        // field leaves the report unchanged but editing a key does not.
        mSupportVisiablePoint = visible;
        setSupportCacheViews("supportVisiablePoint", mSupportVisiablePoint);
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
     * setSupportGroupShowUV
     *
     * @param supportUV boolean
     */
    public void setSupportGroupShowUV(boolean supportUV) {
        mSupportGroupShowUV = supportUV;
        setSupportCacheViews("supportGroupShowUV", mSupportGroupShowUV);
    }

    /**
     * setSupportGroupShowBattery
     *
     * @param supportBattery boolean
     */
    public void setSupportGroupShowBattery(boolean supportBattery) {
        mSupportGroupShowBattery = supportBattery;
        setSupportCacheViews("supportGroupShowBattery", mSupportGroupShowBattery);
    }

    /**
     * setSupportGroupShowMedia
     *
     * @param supportMedia boolean
     */
    public void setSupportGroupShowMedia(boolean supportMedia) {
        mSupportGroupShowMedia = supportMedia;
        setSupportCacheViews("supportGroupShowMedia", mSupportGroupShowMedia);
    }

    /**
     * setSupportGroupShowDate
     *
     * @param supportDate boolean
     */
    public void setSupportGroupShowDate(boolean supportDate) {
        mSupportGroupShowDate = supportDate;
        setSupportCacheViews("supportGroupShowDate", mSupportGroupShowDate);
    }

    /**
     * setSupportGroupShowLunar
     *
     * @param supportLunar boolean
     */
    public void setSupportGroupShowLunar(boolean supportLunar) {
        mSupportGroupShowLunar = supportLunar;
        setSupportCacheViews("supportGroupShowLunar", mSupportGroupShowLunar);
    }

    /**
     * setSupportGroupShowTime
     *
     * @param supportTime boolean
     */
    public void setSupportGroupShowTime(boolean supportTime) {
        mSupportGroupShowTime = supportTime;
        setSupportCacheViews("supportGroupShowTime", mSupportGroupShowTime);
    }

    /**
     * setSupportGroupShowNotification
     *
     * @param supportNotification boolean
     */
    public void setSupportGroupShowNotification(boolean supportNotification) {
        mSupportGroupShowNotification = supportNotification;
        setSupportCacheViews("supportGroupShowNotification", mSupportGroupShowNotification);
    }


    /**
     * setSupportVisibleUV
     *
     * @param supportVisibleUV boolean
     */
    public void setSupportVisibleUV(boolean supportVisibleUV) {
        mSupportVisibleUV = supportVisibleUV;
        setSupportCacheViews("supportVisibleUV", mSupportVisibleUV);
    }

    /**
     * setSupportVisiableDate
     *
     * @param supportVisiableDate boolean
     */
    public void setSupportVisiableDate(boolean supportVisiableDate) {
        mSupportVisiableDate = supportVisiableDate;
        setSupportCacheViews("supportVisiableDate", mSupportVisiableDate);
    }

    /**
     * setSupportVisiableTime
     *
     * @param supportVisiableTime boolean
     */
    public void setSupportVisiableTime(boolean supportVisiableTime) {
        mSupportVisiableTime = supportVisiableTime;
        setSupportCacheViews("supportVisiableTime", mSupportVisiableTime);
    }

    /**
     * setSupportVisiableLunar
     *
     * @param supportVisiableLunar boolean
     */
    public void setSupportVisiableLunar(boolean supportVisiableLunar) {
        mSupportVisiableLunar = supportVisiableLunar;
        setSupportCacheViews("supportVisiableLunar", mSupportVisiableLunar);
    }

    /**
     * setSupportVisiableNotification
     *
     * @param supportVisiableNotification boolean
     */
    public void setSupportVisiableNotification(boolean supportVisiableNotification) {
        // Writes mSupportVisibleNotification but reports under "supportVisiableNotification";
        // anything matching on the key must keep the Visiable spelling.
        mSupportVisibleNotification = supportVisiableNotification;
        setSupportCacheViews("supportVisiableNotification", mSupportVisibleNotification);
    }

    /**
     * setSupportVisiableBattery
     *
     * @param supportVisiableBattery boolean
     */
    public void setSupportVisiableBattery(boolean supportVisiableBattery) {
        mSupportVisiableBattery = supportVisiableBattery;
        setSupportCacheViews("supportVisiableBattery", mSupportVisiableBattery);
    }

    /**
     * setSupportVisiableMedia
     *
     * @param supportVisiableMedia boolean
     */
    public void setSupportVisiableMedia(boolean supportVisiableMedia) {
        mSupportVisiableMedia = supportVisiableMedia;
        setSupportCacheViews("supportVisiableMedia", mSupportVisiableMedia);
    }

    /**
     * setSupportImageRound
     *
     * @param supportImageRound boolean
     */
    public void setSupportImageRound(boolean supportImageRound) {
        mSupportImageRound = supportImageRound;
        setSupportCacheViews("supportImageRound", mSupportImageRound);
    }

    public void setSupportGradientColors(boolean supportGradientColors) {
        mSupportGradientColors = supportGradientColors;
        setSupportCacheViews("supportGradientColors", mSupportGradientColors);
    }

    public void setSupportLetterSpace(boolean supportLetterSpace) {
        mSupportLetterSpace = supportLetterSpace;
        setSupportCacheViews("supportLetterSpace", mSupportLetterSpace);
    }

    public void setSupportLineSpace(boolean supportLineSpace) {
        mSupportLineSpace = supportLineSpace;
        setSupportCacheViews("supportLineSpace", mSupportLineSpace);
    }

    public void setSupportAlignment(boolean supportAlignment) {
        mSupportAlignment = supportAlignment;
        setSupportCacheViews("supportAlignment", mSupportAlignment);
    }

    public void setSupportDirection(boolean supportDirection) {
        mSupportDirection = supportDirection;
        setSupportCacheViews("supportDirection", mSupportDirection);
    }

    /**
     * setSupportTextSize
     *
     * @param supportTextSize boolean
     */
    public void setSupportTextSize(boolean supportTextSize) {
        mSupportTextSize = supportTextSize;
        setSupportCacheViews("supportTextSize", mSupportTextSize);
    }

    /**
     * setSupportTextThickness
     *
     * @param supportTextThickness boolean
     */
    public void setSupportTextThickness(boolean supportTextThickness) {
        mSupportTextThickness = supportTextThickness;
        setSupportCacheViews("supportTextThickness", mSupportTextThickness);
    }


    /**
     * setSupportText
     *
     * @param supportText boolean
     */
    public void setSupportText(boolean supportText) {
        mSupportText = supportText;
        setSupportCacheViews("supportText", mSupportText);
    }

    /**
     * setSupportTextEmpty
     *
     * @param supportTextEmpty boolean
     */
    public void setSupportTextEmpty(boolean supportTextEmpty) {
        mSupportTextEmpty = supportTextEmpty;
        setSupportCacheViews("supportTextEmpty", mSupportTextEmpty);
    }

    /**
     * setSupportCacheViews
     *
     * @param featType feature type
     * @param supportMethod is support the method
     */
    private void setSupportCacheViews(String featType, boolean supportMethod) {
        // All reports from this class pass through here, carrying mContext, this view, the feature
        // key and the value, so the manager learns which view sent each flag.
        DispatchBusinessManager.setSupportCacheViews(mContext, this, featType, supportMethod);
    }

    /**
     * setSupportImageBlur
     *
     * @param supportImageBlur boolean
     */
    public void setSupportImageBlur(boolean supportImageBlur) {
        mSupportImageBlur = supportImageBlur;
        setSupportCacheViews("supportImageBlur", mSupportImageBlur);
    }

    /**
     * setSupportCustomize
     *
     * @param supportCustomize boolean
     */
    private void setSupportCustomize(boolean supportCustomize) {
        // Unlike the public setters, this one stores the flag without reporting anything to
        // DispatchBusinessManager.
        mSupportCustomize = supportCustomize;
    }


    /**
     * getSupportCustomize
     */
    public boolean getSupportCustomize() {
        return mSupportCustomize;
    }


    /**
     * set SupportChangeWithAdditional
     *
     * @param supportChangeWithAdditional boolean
     */
    private void setSupportChangeWithAdditional(boolean supportChangeWithAdditional) {
        // Stores only, with no report; this is the one way the default true can change.
        mSupportChangeWithAdditional = supportChangeWithAdditional;
    }

    /**
     * get SupportChangeWithAdditional
     */
    public boolean getSupportChangeWithAdditional() {
        return mSupportChangeWithAdditional;
    }

    public ViewChildBean getChildBean() {
        return mChildBean;
    }

    public int getDateMode() {
        // Returns 0 when no child bean is set; otherwise returns the bean's own date mode.
        return mChildBean == null ? 0 : mChildBean.getDateMode();
    }

    /**
     * Clear the invoked callBack
     */
    public void clearChildBeanInvoke() {
        // Requires a prior setChildBean with a non-null bean, or this throws NullPointerException;
        // the callback is cleared on the bean object itself, so any other holder of the same
        // ViewChildBean sees it cleared too.
        mChildBean.setInvokeCallback(null);
    }

    /**
     * Update update view bean
     *
     * @param fieldName String
     * @param fieldNewValue Object
     */
    public void updateViewBean(String fieldName, Object fieldNewValue) {
        // Updates made before setViewBean are dropped silently rather than failing.
        if (mViewBean == null) {
            return;
        }
        // The name and value pass through unchanged; ViewBean.updateMethod decides how the name
        // maps to a field.
        mViewBean.updateMethod(fieldName, fieldNewValue);
    }

    /**
     * Remove a field from the view bean
     *
     * @param fieldName String
     */
    public void updateViewBean(String fieldName) {
        if (mViewBean == null) {
            return;
        }
        // Same null guard as the two-argument form; this overload removes the named field through
        // removeFiled instead of setting it.
        mViewBean.removeFiled(fieldName);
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
        // A null child bean counts as type 0, which none of the three type checks accept. For
        // example, parent type 1 makes this true and both isHomeType (2) and isEditType (3) false,
        // so at most one of the three is true.
        return (mChildBean == null ? 0 : mChildBean.getParentType()) == 1;
    }

    public boolean isEnableTimeOpen() {
        // Each boolean query from here on has this shape: false when no child bean is set, else
        // the bean's own answer.
        return mChildBean != null && mChildBean.isEnableTimeOpen();
    }

    public boolean isSupportAod() {
        return mChildBean != null && mChildBean.getSupportAod();
    }

    public boolean isExpRegion() {
        return mChildBean != null && mChildBean.isExpRegion();
    }

    public boolean isSwitchOn() {
        return mChildBean != null && mChildBean.getSwitchOn();
    }

    public boolean isHomeType() {
        return (mChildBean == null ? 0 : mChildBean.getParentType()) == 2;
    }

    public boolean isEnable() {
        return mChildBean != null && mChildBean.isEnable();
    }

    public boolean isEditType() {
        return (mChildBean == null ? 0 : mChildBean.getParentType()) == 3;
    }

    public boolean isEnergySavingOpen() {
        return mChildBean != null && mChildBean.isEnergySavingOpen();
    }

    public boolean isRamLess() {
        return mChildBean != null && mChildBean.isRamLess();
    }

    public boolean notNeedWakeAod() {
        return mChildBean != null && mChildBean.getNotNeedWakeAod();
    }

    public boolean isEnableClockOnly() {
        return mChildBean != null && mChildBean.getEnableClockOnly();
    }

    public Object getInvokeCallback() {
        // Returns null both when no child bean is set and when the bean returns null, so callers
        // cannot tell the two apart.
        return mChildBean == null ? null : mChildBean.getInvokeCallback();
    }

    public String getViewBeanId() {
        // There is no null guard here, unlike updateViewBean, so call this only after setViewBean.
        return mViewBean.getId();
    }
}
