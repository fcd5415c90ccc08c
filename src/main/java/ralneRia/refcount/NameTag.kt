/*
 * Wraps a text and prints it in angle brackets, "id" giving "<id>".
 */
package ralneRia.refcount

class NameTag(
        text: String) {

    @kotlin.jvm.JvmField
    val text: String = text

    override fun toString(): String {
        return "<${this.text}>"
    }

}
