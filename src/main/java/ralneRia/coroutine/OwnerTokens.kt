/*
 * Holds the shared name tag that stands for having no owner.
 */
package ralneRia.coroutine

import ralneRia.refcount.NameTag

internal object OwnerTokens {

    /**
     * 表示没有持有者的特殊Owner.
     */
    val noOwner = NameTag("NO_OWNER")
}
