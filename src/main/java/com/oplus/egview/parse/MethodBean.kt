/*
 * Open holder that pairs an XML attribute and its value with a method name and its value; toString
 * prints all four.
 */
package com.oplus.egview.parse

open class MethodBean(
    open var xmlAttribute: String? = null,
    open var xmlValue: Any? = null,
    open var methodName: String? = null,
    open var value: Any? = null
) {

    /**
     * Null becomes "", and an IntArray prints its elements, such as "[1, 2]", instead of an
     * identity string.
     */
    private fun transferString(data: Any?): String {
        if (data == null) {
            return ""
        }
        return when (data) {
            is IntArray -> data.contentToString()
            else -> data.toString()
        }
    }

    override fun toString(): String {
        return "MethodBean{" +
                "mXmlAttribute='" + xmlAttribute + '\''.toString() +
                ", mXmlValue=" + transferString(xmlValue) +
                ", mMethodName='" + methodName + '\''.toString() +
                ", mValue=" + transferString(value) +
                '}'.toString()
    }
}
