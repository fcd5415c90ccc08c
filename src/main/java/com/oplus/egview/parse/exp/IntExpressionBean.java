package com.oplus.egview.parse.exp;

/**
 * int类型的表达式
 */
public class IntExpressionBean extends NumberExpressionBean<Integer> {
    /**
     * Constructor
     *
     * @param name        name
     * @param type        xml中声明的类型
     * @param xmlAttribute TAG中的属性
     * @param initValue   xml中声明的初始值
     */
    public IntExpressionBean(String name, String type, String xmlAttribute, Integer initValue) {
        super(name, type, xmlAttribute, initValue);
    }

    @Override
    protected Integer transformValue(Object value) {
        // intValue truncates toward zero, so 2.9f gives 2 and -2.9f gives -2. Non-numbers give 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
