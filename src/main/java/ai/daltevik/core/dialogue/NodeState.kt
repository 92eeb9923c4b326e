/*
 * Holds one node's lock flag, visit count and last visit time, which selectors read.
 */
package ai.daltevik.core.dialogue

import java.time.ZonedDateTime

open class NodeState(val id: Int, var isLocked: Boolean = false, var count: Int = 0, var lastTime: ZonedDateTime? = null) {
    /**
     * Hash uses only id, but equals still compares by reference.
     */
    override fun hashCode() = id.hashCode()
    override fun toString(): String = "${this::class.simpleName}($id)"
}
