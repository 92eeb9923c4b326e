package ai.daltevik.core.dialogue

/**
 * Data class equality covers id, scope and labels, so the toSet() in LabelOverlapSelector.select
 * removes only exact duplicates.
 */
data class NodeRef(val id: Int, var scope: Scope, var labels: Set<String>)
