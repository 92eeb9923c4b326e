package ai.daltevik.core.dialogue

import kotlin.random.Random

object RandomSelector : Selector {
    /**
     * Never returns null. An empty relevantNodeRefs makes Random.nextInt(0) throw
     * IllegalArgumentException.
     */
    override fun select(model: SelectorModel, relevantNodeRefs: List<NodeRef>): NodeRef =
        relevantNodeRefs.run {
            // find the minimal count among the relevant nodes
            var minCount = Int.MAX_VALUE
            forEach { ref ->
                val state = model.getNodeState(ref.id, ref.scope)
                // Keeps the least-visited nodes, and ties are picked uniformly. Locked nodes are
                // not excluded.
                if (state.count < minCount) {
                    minCount = state.count
                }
            }
            // filters out nodes based on numbers of occurrences
            filter { ref -> model.getNodeState(ref.id, ref.scope).count == minCount }
        }.let { refs ->
            refs[Random.nextInt(refs.size)] // makes a random selection out of the relevant nodes
        }
}
