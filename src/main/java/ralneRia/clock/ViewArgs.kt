/*
 * Holds a view's width, height, card size, label and a resource flag, with value equality over all
 * five fields. Width, height and flag are fixed at construction, while card size and label can be
 * changed through setters.
 */
package ralneRia.clock

import ralneRia.hashing.Hashing
import ralneRia.util.TextBuilder

class ViewArgs(width: Int, height: Int, cardSize: String?, label: String?, resFlag: Int) {

    private val width: Int = width

    private var cardSize: String? = cardSize

    private val height: Int = height

    private val resFlag: Int = resFlag

    private var name: String? = label

    /**
     * Gives zero width, height and flag, and a null card size and label.
     */
    constructor()
            : this(0, 0, null, null, 0)

    fun getWidth(): Int {
        return this.width
    }

    fun getCardSize(): String? {
        return this.cardSize
    }

    /**
     * Card size and label take part in equals and hashCode, so changing either on an instance used
     * as a hash key changes its hash.
     */
    fun setCardSize(cardSize: String?) {
        this.cardSize = cardSize
    }

    fun getLabel(): String? {
        return this.name
    }

    fun getHeight(): Int {
        return this.height
    }

    fun getResFlag(): Int {
        return this.resFlag
    }

    fun setLabel(label: String?) {
        this.name = label
    }

    override fun hashCode(): Int {
        return ((((Hashing.combine(this.height, this.width.hashCode() * 31, 31) + (if (this.cardSize == null) 0 else this.cardSize.hashCode())) * 31) + (if (this.name == null) 0 else this.name.hashCode())) * 31) + this.resFlag.hashCode()
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is ViewArgs) {
            return false
        }
        if (this.width != obj.width) {
            return false
        }
        if (this.height != obj.height) {
            return false
        }
        if (this.cardSize != obj.cardSize) {
            return false
        }
        if (this.name != obj.name) {
            return false
        }
        return this.resFlag == obj.resFlag
    }

    override fun toString(): String {
        // Output is built from the hash code, width, height, card size and flag.
        return TextBuilder.start("ViewArgs{@").append(hashCode()).append("}: width = ").append(this.width).append(", height = ").append(this.height).append(", cardSize = ").append(this.cardSize).append(", resFlag = ").append(this.resFlag).toString()
    }
}
