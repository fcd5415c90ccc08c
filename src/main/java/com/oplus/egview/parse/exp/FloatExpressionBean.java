package com.oplus.egview.parse.exp;

/**
 * float类型的表达式
 */
public class FloatExpressionBean extends NumberExpressionBean<Float> {
    /**
     * Constructor
     *
     * @param name        name
     * @param type        xml中声明的类型
     * @param xmlAttribute TAG中的属性
     * @param initValue   xml中声明的初始值
     */
    public FloatExpressionBean(String name, String type, String xmlAttribute, Float initValue) {
        super(name, type, xmlAttribute, initValue);
    }

    @Override
    protected Float transformValue(Object value) {
        // Only Number inputs convert. A string such as "1.5", or null, yields 0f rather than a
        // parsed value.
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }
}
