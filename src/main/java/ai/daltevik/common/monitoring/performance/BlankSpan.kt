/*
 * Implements spans that record nothing: start, abort and finish do nothing, while createChild
 * still builds a parent-linked BlankSpan so qualifiedName keeps working.
 */
package ai.daltevik.common.monitoring.performance

open class BlankSpan(
    override val parent: PerformanceSpan?,
    override val operation: String,
    override val tags: MutableMap<String, String> = mutableMapOf()
) : PerformanceSpan {
    override fun createChild(operation: String, tags: MutableMap<String, String>): BlankSpan {
        return BlankSpan(this, operation, tags)
    }

    override fun start() {}
    override fun abort() {}
    override fun abort(e: Throwable) {}
    override fun finish() {}
}
