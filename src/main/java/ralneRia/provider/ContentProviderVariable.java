/*
 * Reads a content provider Variable element's name, column and type into fields, mapping the type
 * text to a numeric code that isNumberType checks.
 */
package ralneRia.provider;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.compat.StatisticsUtils;

/**
 * ContentProviderVariable
 */

public class ContentProviderVariable extends Variable {
    /**
     * 类型：1 字符串，2 整型，3 长整型，4 浮点，5 双精度。
     */
    public int typeCode;

    /**
     * 解析列。
     */
    public String column;

    /**
     * 名称。
     */
    public String variableName;

    /**
     * 构造内容提供者变量。
     *
     * @param variableManager 上下文中的变量管理器。
     */
    public ContentProviderVariable(VariableManager variableManager) {
        super(variableManager, null);
    }

    /**
     * 是否为数值类型。
     *
     * @return boolean
     */
    @Override
    public boolean isNumberType() {
        // Every code parseXml can produce, except 1 for string, counts as numeric.
        return typeCode >= 2 && typeCode <= 5;
    }

    /**
     * 解析变量节点属性。
     *
     * @param xmlPullParser xmlPullParser
     * @return boolean
     */
    @Override
    public boolean parseXml(XmlPullParser xmlPullParser) {
        try {
            String typeStr;
            String rowStr;
            variableName = xmlPullParser.getAttributeValue(null, "name");
            typeStr = xmlPullParser.getAttributeValue(null, "type");
            // Matching ignores case; int and integer both give 2, and a missing or unrecognised
            // type also falls back to 2, so "boolean" becomes an integer variable.
            typeCode = "string".equalsIgnoreCase(typeStr) ? 1 :
                    "double".equalsIgnoreCase(typeStr) ? 5 :
                            "float".equalsIgnoreCase(typeStr) ? 4 :
                                    ("int".equalsIgnoreCase(typeStr) ? 2 :
                                            ("integer".equalsIgnoreCase(typeStr) ? 2 :
                                                    ("long".equalsIgnoreCase(typeStr) ? 3 : 2)));
            column = xmlPullParser.getAttributeValue(null, "column");
            rowStr = xmlPullParser.getAttributeValue(null, "row");
            try {
                // A malformed row only prints a trace and does not fail the parse.
                if (!TextUtils.isEmpty(rowStr)) {
                    Integer.parseInt(rowStr);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Other exceptions are reported under the ContentProviderVariable tag, and the false
            // result makes ContentProviderBinder discard this variable.
            StatisticsUtils.sendParseFailedEvent(manager.getTracker(), "ContentProviderVariable", e);
            return false;
        }
        return true;
    }
}
