/*
 * Wraps a Sentry transaction as a PerformanceTransaction. Construction copies the given user into
 * the global Sentry scope, and either start overload then opens the transaction with status OK,
 * continuing an incoming trace when a header string is given.
 */
package ai.daltevik.common.monitoring.performance

import ai.daltevik.common.monitoring.User

import io.sentry.ScopeCallback
import io.sentry.Sentry
import io.sentry.SentryTraceHeader
import io.sentry.SpanStatus
import io.sentry.TransactionContext

class SentryTransaction(name: String, operation: String, override val user: User?, tags: Map<String, String>) : SentrySpan(null, operation, tags.toMutableMap()), PerformanceTransaction {
    override val name: String
    /**
     * Reads the sentry-trace header of whichever span start last assigned.
     */
    override val trace: String
        get() = span.toSentryTrace().value

    init {
        this.name = name
        // The scope is shared Sentry state, and a null user leaves its existing user unchanged.
        Sentry.configureScope(ScopeCallback { scope ->
            if (user != null) {
                val sentryUser = io.sentry.protocol.User()
                sentryUser.id = user.id
                sentryUser.username = user.username
                sentryUser.others = user.others
                scope.user = sentryUser
            }
        })
    }

    override fun start(trace: String?) {
        if (trace != null) {
            // The header string supplies the trace and parent ids, so this transaction joins the
            // caller's trace.
            span = Sentry.startTransaction(TransactionContext.fromSentryTrace(name, operation, SentryTraceHeader(trace)))
            span.status = SpanStatus.OK
        } else start()
    }

    override fun start() {
        span = Sentry.startTransaction(name, operation)
        span.status = SpanStatus.OK
    }
}
