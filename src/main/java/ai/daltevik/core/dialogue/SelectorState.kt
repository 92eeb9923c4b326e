/*
 * Ordered NodeRef history; the label selector reads its last entry as the previous node.
 */
package ai.daltevik.core.dialogue

data class SelectorState(val nodeRefs: MutableList<NodeRef> = mutableListOf())
