/*
 * Adds a name, user and trace to a root span, and a measure variant that starts with a trace
 * before timing.
 */
package ai.daltevik.common.monitoring.performance

import ai.daltevik.common.monitoring.User

interface PerformanceTransaction : PerformanceSpan {
    val name: String
    val user: User?

    val trace: String?

    fun start(trace: String?)

    fun <T> measure(trace: String? = null, callback: ((Result, Long) -> Unit)? = null, block: () -> T): T {
        start(trace)
        return run(callback, block)
    }
}
