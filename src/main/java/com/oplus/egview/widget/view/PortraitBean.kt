/*
 * Parses a JSON object or string into a positive scale plus a list of sketch points. A missing or
 * non-positive scale, or a missing points array, is reported as IllegalArgumentException. The
 * string overload turns JSONException into IllegalArgumentException. Because of that, both
 * parseSafely overloads catch only that one type, log it and return null.
 */
package com.oplus.egview.widget.view

import com.oplus.egview.util.LogUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 人像mask json解析bean
 *
 * @property scale json文件中表示人像的点所需要的缩放系数
 * @property points json文件中的人像文字点集合
 */
data class PortraitBean(
    val scale: Float,
    val points: List<SketchPoint>,
) {
    companion object {
        fun parse(jsonObject: JSONObject): PortraitBean {
            // optDouble returns NaN when the key is absent or not numeric, and that NaN is how a
            // missing scale is detected.
            val scale = jsonObject.optDouble("scale")
            if (scale.isNaN()) {
                throw IllegalArgumentException("Find no scale in json object: $jsonObject")
            }
            // Zero is rejected as well as negatives, so 0.0 and -1.5 both throw.
            if (scale <= 0.0) {
                throw IllegalArgumentException("Illegal scale in json str: $scale")
            }
            val pointsArr = jsonObject.optJSONArray("points")
                ?: throw IllegalArgumentException("Find no points in json object: $jsonObject")
            val points = SketchPoint.parse(pointsArr)
            return PortraitBean(scale.toFloat(), points)
        }

        fun parseSafely(jsonObject: JSONObject): PortraitBean? {
            return try {
                parse(jsonObject)
            } catch (e: IllegalArgumentException) {
                LogUtil.normal("Engine", "PortraitBean", "Error parsing PortraitBean: $e")
                null
            }
        }

        fun parseSafely(jsonStr: String): PortraitBean? {
            return try {
                parse(jsonStr)
            } catch (e: IllegalArgumentException) {
                LogUtil.normal("Engine", "PortraitBean", "Error parsing PortraitBean: $e")
                null
            }
        }

        fun parse(jsonStr: String): PortraitBean {
            return try {
                parse(JSONObject(jsonStr))
            } catch (e: JSONException) {
                // Only the message is carried over, not the cause. Malformed text such as "{"
                // therefore reaches callers as IllegalArgumentException.
                throw IllegalArgumentException(e.message)
            }
        }
    }
}
