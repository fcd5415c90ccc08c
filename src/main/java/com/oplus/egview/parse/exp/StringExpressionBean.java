/*
 * Resolves a string property that may refer to variables. init reads the XML value text: a missing
 * value becomes an empty string, and text with no @ or # reference is stored as a constant.
 * Otherwise a StringExpression is created, and the names that are undefined at that moment are
 * kept in a list shared with its listener. On each change, that list is pruned with
 * removeVariables. The raw XML text stays in place until every listed variable has a non-null
 * value; after that, the evaluated string is stored. Each result is passed with the view to
 * ReflectionImpl.setMethod.
 */
package com.oplus.egview.parse.exp;

import android.view.View;

import androidx.annotation.Nullable;

import com.oplus.egview.parse.ExpressionBean;
import com.oplus.egview.parse.ReflectionImpl;
import com.oplus.egview.parse.TypeMethodBean;
import com.oplus.egview.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ralneRia.provider.Variable;
import ralneRia.provider.VariableManager;
import ralneRia.expression.StringExpression;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

/**
 * 字符串类型的表达式，使用引擎提供的Variable进行表达式计算
 */
public class StringExpressionBean extends TypeMethodBean<String> implements ExpressionBean {
    private static final String TAG = "StringExpressionBean";

    /**
     * 表达式，提供expression功能
     */
    private StringExpression mExpression;

    /**
     * 匹配以#或@开头的变量名<br>
     * e.g. #111 + 123； @2 * 2
     */
    private static final Pattern PATTERN_VARIABLE =
            Pattern.compile("[@#]([^+\\-*/%(),\\s]+)(?=[+\\-*/%(),\\s]|$)");

    /**
     * Constructor
     *
     * @param name        name
     * @param type        xml中声明的类型
     * @param xmlAttribute TAG中的属性
     * @param initValue   xml中声明的初始值
     */
    public StringExpressionBean(String name, String type, String xmlAttribute, String initValue) {
        super(name, type, xmlAttribute, initValue);
    }

    /**
     * 解析字符串中的variable
     * <br/>
     * 主要用来获取未定义的变量名
     * <br/>
     *
     * @param provider VariableProvider
     * @param input    string i.e. "#x + 200"
     * @return 未定义或值为null的变量名列表(不含@或#) i.e. ["x"]；没有匹配到变量时返回null
     */
    private List<String> parseUndefinedVariables(VariableManager provider, String input) {
        // The pattern takes @ or # followed by characters that are not an operator, parenthesis,
        // comma or whitespace. Its lookahead requires one of those characters, or the end of the
        // text, right after the name. In "#a+@b * 2" the captured groups are "a" and "b".
        Matcher matcher = PATTERN_VARIABLE.matcher(input);
        List<String> variables = new ArrayList<>();

        // No match returns null, which init treats as a constant. If there are matches but all
        // their variables already hold values, an empty list is returned instead.
        if (!matcher.find()) {
            if (LogUtil.isDebug()) {
                LogUtil.normal("Engine", TAG,
                        "parseUndefinedVariables not match! input=" + input);
            }
            return null;
        }
        do {
            try {
                // 分组1为去掉@或#前缀的变量名
                if (matcher.groupCount() >= 1) {
                    String matchName = matcher.group(1);
                    if (matchName != null && !matchName.isEmpty()) {
                        if (LogUtil.isDebug()) {
                            LogUtil.warning("Engine", TAG,
                                    "parseUndefinedVariables not has var! matchName=" + matchName + "  input=" + input);
                        }
                        // A name counts as undefined when the provider has no such variable or its
                        // value is null. An exception on one match is logged, and the loop moves
                        // on to the next find.
                        Variable variable = provider.findVariable(matchName);
                        if (variable == null || variable.getValue() == null) {
                            variables.add(matchName);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLog.logError(e, TextBuilder.create("parseUndefinedVariables match group failed! "), "Engine",
                        TAG);
            }
        } while (matcher.find());

        if (LogUtil.isDebug()) {
            LogUtil.normal("Engine", TAG,
                    "parseUndefinedVariables finished! input=" + input + " variables=" + variables);
        }

        return variables;
    }

    /**
     * 移除已经定义过的variable
     *
     * @param provider  VariableProvider
     * @param variables 未定义的变量列表
     */
    private void removeVariables(VariableManager provider, List<String> variables) {
        // The iterator's remove lets the list shrink during the loop. This is the list captured by
        // the listener in init, so the removals persist across changes.
        for (Iterator<String> iterator = variables.iterator(); iterator.hasNext(); ) {
            String name = iterator.next();
            Variable variable = provider.findVariable(name);
            String value = variable == null ? null : variable.getValue();
            if (LogUtil.isDebug()) {
                LogUtil.normal("Engine", TAG,
                        TextBuilder.start("removeVariables name=", name, " hasVar=").append(variable != null)
                                .append(" value=").append(value).toString());
            }
            // 将已定义的变量移除
            if (variable != null && value != null) {
                iterator.remove();
            }
        }
    }

    @Override
    public void init(final View view, VariableManager provider) {
        if (mExpression == null) {
            Object value = getXmlValue();
            // 处理默认值不存在的情况
            if (value == null) {
                // No expression is created on this path, so mExpression stays null and a later
                // init call repeats these checks.
                setValue("");
                return;
            }
            final String valueStr = value.toString();
            final List<String> undefinedVariables = parseUndefinedVariables(provider, valueStr);

            // 如果没有匹配到变量, 就是常量
            if (undefinedVariables == null) {
                setValue(valueStr);
                return;
            }

            mExpression = new StringExpression(provider, valueStr, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    // 每次变化时移除undefinedVariables中的已定义变量
                    if (!undefinedVariables.isEmpty()) {
                        removeVariables(provider, undefinedVariables);
                    }
                    // Example with "#x + 200": while x is unset the list is ["x"], so the raw text
                    // is stored. Once x has a value, the list empties for good and every later
                    // change stores the evaluated string.
                    if (undefinedVariables.isEmpty()) {
                        setValue(value);
                    } else {
                        setValue(valueStr);
                    }
                    ReflectionImpl.getInstance().setMethod(view, StringExpressionBean.this);
                }
            });
        }
    }

    @Override
    public void setValue(@Nullable Object value) {
        // Only null or String values are accepted. Anything else is logged and the old value is
        // kept.
        if (value == null || value instanceof String) {
            super.setValue(value);
        } else {
            LogUtil.warning("Engine", TAG, "setValue failed! value is not a string! " + "o=" + value);
        }
    }

    @Override
    protected String transformValue(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof String ? (String) value : String.valueOf(value);
    }
}
