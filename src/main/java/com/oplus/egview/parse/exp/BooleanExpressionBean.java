/*
 * Binds a boolean property to a string expression. On the first init call, the XML value text
 * becomes a StringExpression over the given VariableManager. Each change it reports is parsed as a
 * Boolean, stored through setValue, and handed with the view to ReflectionImpl.setMethod.
 */
package com.oplus.egview.parse.exp;

import android.view.View;

import com.oplus.egview.parse.ReflectionImpl;

import ralneRia.provider.VariableManager;
import ralneRia.expression.StringExpression;

/**
 * boolean类型的表达式
 */
public class BooleanExpressionBean extends BaseExpressionBean<Boolean> {
    private StringExpression mExpression;

    /**
     * Constructor
     *
     * @param name        name
     * @param type        xml中声明的类型
     * @param xmlAttribute TAG中的属性
     * @param initValue   xml中声明的初始值
     */
    public BooleanExpressionBean(String name, String type, String xmlAttribute, Boolean initValue) {
        super(name, type, xmlAttribute, initValue);
    }

    @Override
    public void init(final View view, VariableManager provider) {
        // The expression is created only once, so later init calls keep the first view and
        // provider that were passed in.
        if (mExpression == null) {
            Object value = getXmlValue();
            String valueStr = value == null ? null : value.toString();
            mExpression = new StringExpression(provider, valueStr, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    // Boolean.valueOf returns true only for "true" in any letter case, so text
                    // such as "1" or "yes" becomes false.
                    setValue(Boolean.valueOf(value));
                    ReflectionImpl.getInstance().setMethod(view, BooleanExpressionBean.this);
                }
            });
        }
    }

    @Override
    protected Boolean transformValue(Object value) {
        if (value == null) {
            return false;
        }
        // A null input becomes false. Any non-Boolean input is turned into text first, so the
        // string "TRUE" becomes true and the number 1 becomes false.
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return Boolean.valueOf(value.toString());
        }
    }
}
