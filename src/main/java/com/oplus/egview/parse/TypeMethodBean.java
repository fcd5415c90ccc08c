/*
 * Typed MethodBean whose constructor fills all four base properties and whose getValue runs the
 * stored raw value through the subclass's transformValue on every call.
 */
package com.oplus.egview.parse;

import androidx.annotation.Nullable;

/**
 * 实体类
 *
 */
public abstract class TypeMethodBean<T> extends MethodBean {
    public TypeMethodBean(String xmlAttribute, String xmlValue, String methodName, T className) {
        setXmlAttribute(xmlAttribute);
        setXmlValue(xmlValue);
        setMethodName(methodName);
        setValue(className);
    }

    protected abstract T transformValue(Object value);

    @Override
    @Nullable
    public T getValue() {
        Object res = super.getValue();
        return transformValue(res);
    }
}
