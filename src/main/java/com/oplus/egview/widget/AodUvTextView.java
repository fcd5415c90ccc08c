/*
 * Shows a UV index line made of a name, a level and a level description, separated by tabs. Levels
 * arrive through onChange from WeatherUtil. This view registers itself as the listener after
 * starting an async query on attach; a message from the AOD manager also starts a query. On detach
 * the current string is saved to the secure setting aod_uv_settings. Each of those paths first
 * checks shouldShowUV, which returns false, so they stop there, and only construction and
 * setUVDescription set text.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.aodimpl.utils.SettingsNativeApi;
import com.oplus.egview.R;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.OnUVStateListener;
import com.oplus.egview.util.WeatherUtil;

/**
 * This class is the view for AOD uv drawing module.
 */
public class AodUvTextView extends AodTextView implements OnUVStateListener {
    private static final String TAG = "AodUvTextView";

    /**
     * Appended to the UV name in place of the level when no level can be shown.
     */
    private static final String UV_NO_NETWORK_SUFFIX = "--";
    /**
     * Inclusive upper bounds of the level bands used in onChange.
     */
    private static final int UV_EXTRA_LOW_LIMIT = 2;
    private static final int UV_LOW_LIMIT = 4;
    private static final int UV_MIDDLE_LIMIT = 6;
    private static final int UV_HIGH_LIMIT = 9;

    private String mUVName;
    private String mUVDescription;
    private String mUVString;
    private int mUVLevel;

    public AodUvTextView(Context context) {
        this(context, null);
    }

    public AodUvTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AodUvTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The sentinel is replaced at once by initParams, which sets level 0 and the extra-low
        // text.
        mUVLevel = Integer.MIN_VALUE;
        mUVString = "";
        initParams();
    }

    private void initParams() {
        mUVName = mContext.getResources().getString(R.string.uv_name);
        mUVLevel = 0;
        mUVDescription = mContext.getResources().getString(R.string.uv_level_extra_low);
        mUVString = mUVName + "\t" + mUVLevel + "\t" + mUVDescription;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shouldShowUV()) {
            return;
        }

        LogUtil.normal("Engine", TAG, "AodUVTextView onAttachedToWindow");
        WeatherUtil.QueryCurrentUVLevelAsyncTask mCurrentUVLevelAsyncTask =
                new WeatherUtil.QueryCurrentUVLevelAsyncTask(mContext);
        mCurrentUVLevelAsyncTask.execute();
        WeatherUtil.setOnUVStateListener(this);
        // Shows the last built string again when the view is re-attached.
        if (mUVLevel != Integer.MIN_VALUE) {
            setText(mUVString);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!shouldShowUV()) {
            return;
        }

        // Saves the current string so it can be read after detach.
        SettingsNativeApi.Companion.setSecureStringValue(mContext.getContentResolver(), "aod_uv_settings", mUVString);
        LogUtil.normal("Engine", TAG, "onDetachedFromWindow put UV : "  + mUVString);
        WeatherUtil.setOnUVStateListener(null);
    }

    /**
     * Set and show the uv description text.
     *
     * @param uvDes uv desc.
     */
    public void setUVDescription(String uvDes) {
        mUVString = uvDes;
        // A null or empty value is still stored and later saved on detach, but the shown text is
        // left unchanged.
        if (mUVString != null && !mUVString.equals("")) {
            setText(mUVString);
        }
        LogUtil.normal("Engine", TAG, "setUVDescription UV : " + mUVString);
    }

    @Override
    public void onChange(@NonNull int uvLevel) {
        LogUtil.normal("Engine", TAG, "queryCurrentUVLevel onChange queryCurrentUVLevel: " + uvLevel
                + " mUVLevel: " + mUVLevel);
        // A repeated level is ignored before any other check.
        if (mUVLevel == uvLevel) {
            return;
        }

        if (!shouldShowUV()) {
            return;
        }
        mUVLevel = uvLevel;
        String mNoNetWorkString = mContext.getString(R.string.uv_name) + UV_NO_NETWORK_SUFFIX;

        // Bands: up to 2 is extra low, 3 to 4 low, 5 to 6 mid, 7 to 9 high, and 10 or more extra
        // high. A level of 5 yields name, tab, 5, tab, the mid text. Negative levels also land in
        // the first band, but the no-network string replaces them below.
        if (mUVLevel <= UV_EXTRA_LOW_LIMIT) {
            mUVDescription = mContext.getResources().getString(R.string.uv_level_extra_low);
        } else if (mUVLevel <= UV_LOW_LIMIT) {
            mUVDescription = mContext.getResources().getString(R.string.uv_level_low);
        } else if (mUVLevel <= UV_MIDDLE_LIMIT) {
            mUVDescription = mContext.getResources().getString(R.string.uv_level_mid);
        } else if (mUVLevel <= UV_HIGH_LIMIT) {
            mUVDescription = mContext.getResources().getString(R.string.uv_level_high);
        } else {
            mUVDescription = mContext.getResources().getString(R.string.uv_level_extra_high);
        }

        if (mUVLevel < 0) {
            mUVString = mNoNetWorkString;
        } else {
            mUVString = mUVName + "\t" + mUVLevel + "\t" + mUVDescription;
        }

        // Offline, the name plus "--" is shown, while mUVString keeps the level text for saving on
        // detach.
        if (!EgCommonHelper.isNetworkConnected(mContext)) {
            LogUtil.normal("Engine", TAG, "no network");
            setText(mNoNetWorkString);
        } else {
            LogUtil.normal("Engine", TAG, "has network");
            setText(mUVString);
        }
    }

    private boolean shouldShowUV() {
        // Gates the attach, detach, onChange and manager-message paths.
        return false;
    }

    /**
     * Update view.
     *
     * @param messageType messageType.
     * @param bundle message data.
     */
    @Override
    public void handleMessageFromAODManager(int messageType, @Nullable Bundle bundle) {
        super.handleMessageFromAODManager(messageType, bundle);
        if (!shouldShowUV()) {
            return;
        }

        // Each message starts a new query whose result comes back through onChange.
        WeatherUtil.QueryCurrentUVLevelAsyncTask mCurrentUVLevelAsyncTask =
                new WeatherUtil.QueryCurrentUVLevelAsyncTask(mContext);
        mCurrentUVLevelAsyncTask.execute();
    }
}
