/*
 * Mirrors each span onto a Sentry ISpan opened as a child of the parent's ISpan; abort sets an
 * error status, finish copies tags and closes it.
 */
package ai.daltevik.common.monitoring.performance

import io.sentry.ISpan
import io.sentry.SpanStatus

open class SentrySpan(
    override val parent: SentrySpan?,
    override val operation: String,
    override val tags: MutableMap<String, String>
) : PerformanceSpan {

    lateinit var span: ISpan
    override fun createChild(operation: String, tags: MutableMap<String, String>) = SentrySpan(this, operation, tags)

    override fun start() {
        // Throws without a parent, and the parent must be started first so its span is
        // initialized.
        span = checkNotNull(parent, { "Missing parent span" }).span.startChild(operation)
        span.status = SpanStatus.OK
    }

    override fun abort() {
        span.status = SpanStatus.UNKNOWN_ERROR
    }

    override fun abort(e: Throwable) {
        span.throwable = e
        span.status = SpanStatus.INTERNAL_ERROR
    }

    override fun finish() {
        tags.forEach{ span.setTag(it.key, it.value) }
        span.finish()
    }
}
