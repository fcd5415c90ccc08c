package com.oplus.egview.parse.exp;

import com.oplus.egview.parse.ExpressionBean;
import com.oplus.egview.parse.TypeMethodBean;

/**
 * 表达式类型实体的基类
 *
 * @param <T> 值类型
 */
public abstract class BaseExpressionBean<T> extends TypeMethodBean<T> implements ExpressionBean {
    /**
     * Constructor
     *
     * @param name        name
     * @param type        xml中声明的类型
     * @param xmlAttribute TAG中的属性
     * @param initValue   xml中声明的初始值
     */
    public BaseExpressionBean(String name, String type, String xmlAttribute, T initValue) {
        // All state lives in TypeMethodBean; this base only adds the ExpressionBean contract for
        // the typed subclasses.
        super(name, type, xmlAttribute, initValue);
    }
}
