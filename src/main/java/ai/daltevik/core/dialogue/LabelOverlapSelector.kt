package ai.daltevik.core.dialogue

import ai.daltevik.core.dialogue.LabelOverlapSelector.FallbackStrategy.*

class LabelOverlapSelector(val fallbackStrategy: FallbackStrategy = NONE, val fallbackPool: List<NodeRef> = listOf()) : Selector {
    // A POOL strategy with an empty pool would make fallbackPool.random() throw later. This check
    // fails at construction with IllegalStateException instead.
    init {
        check(fallbackStrategy != POOL || fallbackPool.isNotEmpty()) {
            "If pool strategy is selected, an non-empty list of NodeRef instances must be provided as fallbackPool"
        }
    }

    enum class FallbackStrategy {RANDOM, POOL, NONE}

    override fun select(model: SelectorModel, relevantNodeRefs: List<NodeRef>): NodeRef? {
        // Only never-visited, unlocked nodes are candidates. The RANDOM fallback draws from this
        // same list.
        val availableNodeRefs = relevantNodeRefs.filter { model.getNodeState(it.id, it.scope).run { count == 0 && !isLocked } } // get unvisited, unlocked nodes
        val previousNodeRef = model.selectorState.nodeRefs.lastOrNull() // get last node in selector model
        val previousDialogueTopics = previousNodeRef?.labels ?: mutableSetOf<String>()
        // dialogues that overlaps with any of the previous labels

        val overlappingDialogues = previousDialogueTopics.map{ topic ->
            availableNodeRefs.filter{ it.labels.contains(topic)}
        }.flatten().toSet()

        // now determine the overlap score for each entry in overlapping dialogue based on their topic overlap with the previous dialogue
        // and keep only those with the highest score
        var cachedOverlapScore = 0
        val matchingDialogues: MutableList<NodeRef> = mutableListOf()
        overlappingDialogues.forEach{ dialogue ->
            val overlapScore = overlapScore(
                dialogue.labels,
                previousDialogueTopics
            )
            // A strictly higher score drops the earlier matches. Every overlapping dialogue shares
            // at least one label, so its score is at least 1 and the first one is always kept.
            if (overlapScore > cachedOverlapScore) {
                cachedOverlapScore = overlapScore
                matchingDialogues.clear() // clear the list of matching dialogues
            }
            // An equal score adds a tie. For example, scores 1, 2, 2 keep the last two dialogues.
            if (overlapScore >= cachedOverlapScore) {
                matchingDialogues.add(dialogue)
            }
        }

        // If there are dialogues with a overlap, return a random element of those
        return if (matchingDialogues.isNotEmpty()) {
            matchingDialogues.random()
        } else {
            // Take care of fallback strategies
            when (fallbackStrategy) {
                // Pool entries are not checked for visit count or lock state.
                POOL -> fallbackPool.random()
                RANDOM -> if (availableNodeRefs.isEmpty()) null else availableNodeRefs.random() // if unused node list is empty, found no dialogue
                NONE -> null
            }
        }
    }

    private fun overlapScore(setOne: Set<String>, setTwo: Set<String>): Int {
        return setOne.intersect(setTwo).size
    }

    companion object {
        /**
         * Every ref built here has id 1.
         */
        fun labelsToNodeRef(vararg labels: String): NodeRef = NodeRef(1, Scope.Session, labels.toSet()) // Scope Session default but can be changed
    }
}
