/*
 * Group that hosts one inflated custom clock view and tells it to refresh its time on attach and
 * on two manager message codes. setLayout replaces all children with the named layout and keeps
 * the view with id custom_clock as an ICustomView, handing it the current child bean.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.egview.R;
import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.listener.OnAodManagerBehaviorListener;
import com.oplus.egview.util.PluginLayoutInflater;

public class CustomViewGroup extends AodGroupLayout implements OnAodManagerBehaviorListener {

    private static final String TAG = "CustomViewGroup";
    private ICustomView mIView;

    public CustomViewGroup(Context context) {
        super(context);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get margin-aware layout params.
        return new MarginLayoutParams(mContext, attrs);
    }

    @Override
    public void handleMessageFromAODManager(int nMessage, Bundle bundle) {
        // Only codes 1000 and 1003 trigger a refresh; every other message is ignored.
        if (nMessage == 1000 || nMessage == 1003) {
            setTime();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTime();
    }

    private void setTime() {
        if (mIView != null) {
            mIView.onTimeChanged();
        }
    }

    public ICustomView getIView() {
        return mIView;
    }

    public void setLayout(String layoutName) {
        if (TextUtils.isEmpty(layoutName)) {
            return;
        }
        removeAllViews();
        // Cleared before the lookup so a failed lookup leaves no stale clock reference.
        mIView = null;

        int layoutResId = CommonUtils.getLayoutResourceId(mContext, layoutName);
        if (layoutResId != 0) {
            View inflatedView = PluginLayoutInflater.from(mContext, this.getClass().getClassLoader())
                    .inflate(layoutResId, this, true);
            View item = inflatedView.findViewById(R.id.custom_clock);
            if (item == null) {
                return;
            }
            mIView = (ICustomView) item;
            // Passes the bean held now, so setChildBean must come before setLayout for the clock
            // to receive it.
            mIView.setChildBean(mChildBean);
        }
    }
}
