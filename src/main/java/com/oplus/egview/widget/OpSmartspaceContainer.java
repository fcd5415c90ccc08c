/*
 * Holds smartspace content and forwards content-shown changes to a single listener, passing a
 * value on only when it differs from the last one seen. The flag starts false, so an initial false
 * is never forwarded, and nothing is forwarded while no listener is set.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.oplus.uxenginelib.ISmartspaceUpdateListener;

public class OpSmartspaceContainer extends FrameLayout implements ISmartspaceUpdateListener {
    private boolean mContentShown;
    private ISmartspaceUpdateListener mListener;

    public OpSmartspaceContainer(Context context) {
        this(context, null);
    }

    public OpSmartspaceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onContentShown(boolean contentShown) {
        if (mContentShown != contentShown) {
            mContentShown = contentShown;
            if (mListener != null) {
                mListener.onContentShown(contentShown);
            }
        }
    }

    public void setListener(ISmartspaceUpdateListener listener) {
        mListener = listener;
    }
}
