/*
 * A Point that also carries a quadrant direction and converts to and from JSON objects with x, y
 * and direction keys. modifyPoint pulls the point along its ray toward a center, stopping at the
 * center, and records which quadrant it started in relative to that center. The companion's parse
 * overloads turn a JSON array or string into a list, logging and skipping bad entries instead of
 * throwing.
 */
package com.oplus.egview.widget.view

import android.graphics.Point

import com.oplus.egview.util.LogUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

class SketchPoint(x: Int, y: Int): Point(x, y) {

    /**
     * Holds one of the DIRECTION_* values and is set only by modifyPoint or the JSON constructor.
     */
    var direction = 0
        private set

    @Throws(JSONException::class)
    private constructor(json: JSONObject): this(0,0 ) {
        x = json.getInt(KEY_X)
        y = json.getInt(KEY_Y)
        direction = json.getInt(KEY_DIRECTION)
    }

    fun modifyPoint(center: Point, radius: Int) {
        val dx = x.toDouble() - center.x
        val dy = y.toDouble() - center.y
        var feedbackRadius = Math.sqrt(dx.pow(2) + dy.pow(2))
        val progressRadian = atan2(dy, dx)
        // Worked example: point (10,0), center (0,0), radius 4 gives distance 10, angle 0 and
        // feedbackRadius 6, so the point becomes (6,0); with radius 12 the value goes negative and
        // is clamped, leaving the point on the center.
        feedbackRadius -= radius

        // Move the point towards the center by radius, never past it
        if (feedbackRadius <= 0) feedbackRadius = 0.0
        x = center.x
        y = center.y
        if (feedbackRadius != 0.0) {
            // toInt truncates toward zero, so the moved point can land up to one pixel nearer the
            // center than the exact value.
            x += (cos(progressRadian) * feedbackRadius).toInt()
            y += (sin(progressRadian) * feedbackRadius).toInt()
        }
        // The quadrant comes from the offset before the move, with screen y growing downward; a
        // zero dx counts as left and a zero dy counts as top, so (10,0) from the center gives
        // DIRECTION_RIGHT_TOP.
        direction = when {
            dx > 0 && dy > 0 -> DIRECTION_RIGHT_BOTTOM
            dx <= 0 && dy <= 0 -> DIRECTION_LEFT_TOP
            dx > 0 && dy <= 0 -> DIRECTION_RIGHT_TOP
            dx <= 0 && dy > 0 -> DIRECTION_LEFT_BOTTOM
            else -> 0
        }
    }

    /**
     * Return json object
     */
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put(KEY_X, x)
        json.put(KEY_Y, y)
        json.put(KEY_DIRECTION, direction)
        return json
    }

    companion object {
        private const val TAG = "SketchPoint"

        private const val KEY_X = "x"

        private const val KEY_Y = "y"

        private const val KEY_DIRECTION = "direction"

        const val DIRECTION_LEFT_TOP = 0

        const val DIRECTION_RIGHT_TOP = 1

        const val DIRECTION_LEFT_BOTTOM = 2

        const val DIRECTION_RIGHT_BOTTOM = 3

        /**
         * Number of direction values, 0 through 3.
         */
        const val DIRECTION_SIZE = 4

        fun parse(jsonArray: JSONArray): List<SketchPoint> {
            val points = mutableListOf<SketchPoint>()
            for (index in 0 until jsonArray.length()) {
                val objectValue = jsonArray.optJSONObject(index)
                // Entries that are not JSON objects are logged and skipped, so the result can be
                // shorter than the array.
                if (objectValue == null) {
                    LogUtil.error("Engine", TAG, "get json object failed. i = $index")
                    continue
                }
                try {
                    val point = SketchPoint(objectValue)
                    points.add(point)
                } catch (e: JSONException) {
                    LogUtil.error(
                        "Engine",
                        TAG,
                        "produce SketchPoint from JSONObject error: $e"
                    )
                }
            }
            return points
        }

        fun parse(jsonString: String): List<SketchPoint> {
            return try {
                parse(JSONArray(jsonString))
            } catch (e: JSONException) {
                LogUtil.error("Engine", TAG, "parse json array failed, $e")
                // When the text is not a valid JSON array, the result is an empty list and no
                // exception reaches the caller.
                emptyList()
            }
        }
    }
}
