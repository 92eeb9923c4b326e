/*
 * A selector picks one NodeRef from candidates; null means nothing chosen.
 */
package ai.daltevik.core.dialogue

interface Selector {
    fun select(model: SelectorModel, relevantNodeRefs: List<NodeRef>): NodeRef?
}
