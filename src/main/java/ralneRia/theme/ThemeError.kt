/*
 * Describes a theme error by type and level, with optional mutable detail fields that are filled
 * in after construction.
 */
package ralneRia.theme

import org.json.JSONObject

class ThemeError(
    val type: ErrorType,
    val level: ErrorLevel
) {
    var data: JSONObject? = null
    var detail: String? = null
    var title: String? = null
    var message: String? = null
    var extra: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemeError) return false

        // Only type and level count for equality and hashCode. Two errors that differ only in
        // message or data are therefore equal.
        if (type != other.type || level != other.level) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + level.hashCode()
        return result
    }

    override fun toString(): String {
        return buildString(45) {
            append("ThemeErr(")
            append("type=").append(type)
            append(", level=").append(level)
            append(')')
        }
    }


}
