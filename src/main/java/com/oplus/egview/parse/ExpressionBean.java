/*
 * Contract for objects that are set up against a view and a VariableManager.
 */
package com.oplus.egview.parse;

import android.view.View;

import ralneRia.provider.VariableManager;

/** 表达式bean */
public interface ExpressionBean {
    void init(View view, VariableManager manager);
}
