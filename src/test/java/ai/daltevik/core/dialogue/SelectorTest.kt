package ai.daltevik.core.dialogue

import ai.daltevik.core.dialogue.LabelOverlapSelector.FallbackStrategy

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class SelectorTest {

    /** The dialogue's own model, as its caller hands it in: node states by id, previous node last. */
    private class Model(previous: NodeRef, vararg states: NodeState) : SelectorModel {
        private val states = states.associateBy { it.id }
        override val selectorState = SelectorState(mutableListOf(previous))
        override fun getNodeState(id: Int, scope: Scope) = states[id] ?: NodeState(id)
    }

    private fun ref(id: Int, vararg labels: String) = NodeRef(id, Scope.Session, labels.toSet())

    private val previous = ref(0, "a", "b")
    private val one = ref(1, "a")
    private val both = ref(2, "a", "b")
    private val visited = ref(3, "a", "b")
    private val locked = ref(4, "a", "b")
    private val other = ref(5, "c")
    private val model = Model(previous, NodeState(3, count = 1), NodeState(4, isLocked = true))

    @Test
    fun `label overlap picks the unvisited unlocked nodes with the most shared labels`() {
        repeat(10) {
            assertEquals(both, LabelOverlapSelector().select(model, listOf(one, both, visited, locked, other)))
        }
    }

    @Test
    fun `label overlap falls back by strategy when nothing overlaps`() {
        val candidates = listOf(visited, locked, other)
        assertEquals(other, LabelOverlapSelector(FallbackStrategy.RANDOM).select(model, candidates))
        assertNull(LabelOverlapSelector(FallbackStrategy.RANDOM).select(model, listOf(visited, locked)))
        assertEquals(visited, LabelOverlapSelector(FallbackStrategy.POOL, listOf(visited)).select(model, candidates))
        assertNull(LabelOverlapSelector(FallbackStrategy.NONE).select(model, candidates))
        assertThrows(IllegalStateException::class.java) { LabelOverlapSelector(FallbackStrategy.POOL) }
    }

    @Test
    fun `random selector picks among the least visited nodes`() {
        val picked = (1..30).map { RandomSelector.select(Model(previous, NodeState(3, count = 2), NodeState(4, count = 1)), listOf(visited, locked, one, other)) }.toSet()
        assertEquals(setOf(one, other), picked)
    }
}
