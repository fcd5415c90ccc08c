/*
 * Wraps a Java Class as a ClassProvider. Equality and hashing depend only on that Class, and
 * toString marks reflection as unavailable.
 */
package ralneRia.collections

public class ClassReference(override val jClass: Class<*>, moduleName: String) : ClassProvider {

    override fun equals(other: Any?): Boolean = other is ClassReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()
    override fun toString(): String {
        return jClass.toString() + " (Kotlin reflection is not available)"
    }
}
