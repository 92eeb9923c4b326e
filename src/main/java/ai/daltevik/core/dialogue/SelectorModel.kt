/*
 * Gives selectors the shared history and each node's state by id and scope.
 */
package ai.daltevik.core.dialogue

interface SelectorModel {
    val selectorState: SelectorState
    fun getNodeState(id: Int, scope: Scope): NodeState
}
