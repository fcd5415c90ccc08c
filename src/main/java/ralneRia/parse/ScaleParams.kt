/*
 * Holds mutable X and Y offsets plus a fixed type string that defaults to "ratio".
 */
package ralneRia.parse

class ScaleParams(var offsetX: Float = 0f, var offsetY: Float = 0f, val type: String = "ratio")
