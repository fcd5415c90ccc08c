/*
 * Mutable placement of one static image. resolvedDepth is recomputed on each read through
 * parent.clampWidth, so it reflects later changes to depth.
 */
package ralneRia.parse

class StaticImageData(var src: String, var posX: Float, var posY: Float, var depth: Int, val parent: Fallen3dData) {

    var values : EventDispatcher? = null
    val resolvedDepth: Int
        get() = run {
            return parent.clampWidth(depth)
        }

    override fun toString(): String {
        return "StaticImageData(src=$src, posX=$posX, posY=$posY, depth=$depth)"
    }
}
