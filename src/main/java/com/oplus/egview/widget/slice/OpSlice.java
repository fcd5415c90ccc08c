/*
 * Base for always-on-display slices: each subclass fills the shared SliceObject and reports
 * changes through OnActiveSliceChangeListener. The constructor reads the smart-display setting,
 * while initWithFeature must later bind a BaseViewGroup that supplies the service-type and switch
 * flags and the invoke callback. Until then getInvokeCallback returns null and isEnabled is false.
 * setListening routes to the subclass's startListening or stopListening.
 */
package com.oplus.egview.widget.slice;

import android.content.Context;
import android.os.Handler;

import com.oplus.egview.widget.BaseViewGroup;

import ralneRia.compat.SysApiCompat;

public abstract class OpSlice {
    private static final String KEY_SMART_DISPLAY_CUR_STATE = "aod_smart_display_cur_state";

    protected final String mTag = getClass().getSimpleName();
    protected OnActiveSliceChangeListener mListener;
    protected SliceObject mSliceInfo;
    protected Context mContext;
    protected boolean mIsServiceType;
    protected boolean mIsSwitchOn;
    protected Handler mHandler;
    protected boolean mSmartAodEnabled;

    private BaseViewGroup mBaseViewGroup;


    public abstract boolean isActive();

    protected abstract void startListening();

    protected abstract void stopListening();

    public OpSlice(Context context, OnActiveSliceChangeListener listener) {
        mContext = context;
        mListener = listener;
        mSliceInfo = new SliceObject();
        mHandler = new Handler();
        // Read once per slice; the default 1 treats a missing setting as on.
        mSmartAodEnabled = (1 == SysApiCompat.getSystemIntForUserOrDefault(mContext.getContentResolver(),
                KEY_SMART_DISPLAY_CUR_STATE, 1 , SysApiCompat.getMyUserId()));
    }

    protected Object getInvokeCallback() {
        return mBaseViewGroup != null ? mBaseViewGroup.getInvokeCallback() : null;
    }

    public SliceObject getSliceObject() {
        return mSliceInfo;
    }

    /**
     * Copies the two flags at bind time, so later changes in the view group are not seen until
     * this is called again; a null argument throws NullPointerException.
     */
    public void initWithFeature(BaseViewGroup baseViewGroup) {
        mBaseViewGroup = baseViewGroup;
        mIsServiceType = mBaseViewGroup.isServiceType();
        mIsSwitchOn = mBaseViewGroup.isSwitchOn();
    }

    public boolean isEnabled() {
        // All three must hold; for example service type and switch on with the setting at 0 gives
        // false.
        return mIsServiceType && mIsSwitchOn && mSmartAodEnabled;
    }

    public void setListening(boolean listening) {
        if (listening) {
            startListening();
        } else {
            stopListening();
        }
    }

    /**
     * Does nothing here; subclasses with time-based content can override it.
     */
    public void updateTime() {}

    public interface OnActiveSliceChangeListener {
        void onActiveSliceChanged();
    }


    /**
     * Holds the slice's icon and three texts; the private constructor limits creation to OpSlice,
     * which makes one per slice.
     */
    public static final class SliceObject {

        private int mIcon;

        private String mPrimary;

        private String mSecondary;

        private String mRemark;

        private SliceObject() {}

        /**
         * Overwrites all four fields together, so passing null clears a text.
         */
        public void update(int icon, String primary, String secondary, String remark) {
            mIcon = icon;
            mPrimary = primary;
            mSecondary = secondary;
            mRemark = remark;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getPrimary() {
            return mPrimary;
        }

        public String getSecondary() {
            return mSecondary;
        }

        public String getRemark() {
            return mRemark;
        }
    }

}
