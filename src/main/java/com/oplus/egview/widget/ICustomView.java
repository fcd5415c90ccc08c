/*
 * Contract for views that take a ViewChildBean and react to time changes.
 */
package com.oplus.egview.widget;

import com.oplus.egview.parse.ViewChildBean;

public interface ICustomView {
    void setChildBean(ViewChildBean viewChildBean);

    void onTimeChanged();
}
