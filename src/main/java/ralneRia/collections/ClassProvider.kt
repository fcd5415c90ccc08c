/*
 * Declares a reflection base type that exposes its backing Java Class.
 */
package ralneRia.collections

import ralneRia.reflect.KReflectBase

interface ClassProvider : KReflectBase {
    public val jClass: Class<*>
}
