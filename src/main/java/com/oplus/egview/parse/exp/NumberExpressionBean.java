/*
 * Binds a numeric property to an engine ExpressionValue. The first init call builds it from the
 * XML attribute, the XML value text and the current value as a float default. Each change is
 * stored through setValue and passed with the view to ReflectionImpl.setMethod. The setValue
 * override accepts only numbers or null.
 */
package com.oplus.egview.parse.exp;

import android.view.View;

import androidx.annotation.Nullable;

import com.oplus.egview.parse.ReflectionImpl;
import com.oplus.egview.util.LogUtil;

import ralneRia.provider.VariableManager;
import ralneRia.expression.ExpressionValue;

/**
 * 数值类型的表达式基类，这里使用了引擎提供的ExpressionValue
 */
public abstract class NumberExpressionBean<T extends Number> extends BaseExpressionBean<T> {
    /**
     * 表达式，提供expression功能
     */
    private ExpressionValue mExpression;

    /**
     * Constructor
     *
     * @param name        name
     * @param type        xml中声明的类型
     * @param xmlAttribute TAG中的属性
     * @param initValue   xml中声明的初始值
     */
    public NumberExpressionBean(String name, String type, String xmlAttribute, T initValue) {
        super(name, type, xmlAttribute, initValue);
    }

    @Override
    public void init(final View view, VariableManager provider) {
        if (mExpression == null) {
            Object value = getXmlValue();
            String valueStr = value == null ? null : value.toString();
            // The default given to the engine is always a float: a null current value becomes 0f,
            // and an Integer 5 becomes 5.0f.
            Number defValue = getValue();
            // 将默认值转换成float类型传入
            float floatDefValue = defValue == null ? 0f : defValue.floatValue();
            mExpression = new ExpressionValue(provider, getXmlAttribute(), valueStr, floatDefValue,
                    new ExpressionValue.ExpressionCallback() {
                @Override
                public void onExpressionChange(String name, float value) {
                    // The engine reports a float, so the value passed on is a Float even in the
                    // Integer subclass.
                    setValue(value);
                    ReflectionImpl.getInstance().setMethod(view, NumberExpressionBean.this);
                }

                public String getExpressionName(ExpressionValue expressionValue, String expressionStr) {
                    return null;
                }
            }, false);
        }
    }

    @Override
    public void setValue(@Nullable Object value) {
        if (value == null) {
            super.setValue(0f);
        } else if (value instanceof Number) {
            super.setValue(value);
        } else {
            // Input that is not a number is only logged, and the previous value is kept.
            LogUtil.warning("Engine", getClass().getSimpleName(),
                    "setValue failed! value is not a number! " + "o=" + value);
        }
    }
}
