/*
 * Defines the span contract shared by the blank, logger and Sentry variants, plus timed helpers:
 * measure starts the span, then run times the block, aborts on failure and finishes.
 */
package ai.daltevik.common.monitoring.performance

import ai.daltevik.common.monitoring.performance.Result.Failed
import ai.daltevik.common.monitoring.performance.Result.Processed
import ai.daltevik.time.currentTime

interface PerformanceSpan {
    val parent: PerformanceSpan?

    val operation: String

    val tags: MutableMap<String, String>

    val qualifiedName: String
        get() {
            // For example a transaction "checkout" with operation "http" yields "checkout:http",
            // and its child "db" yields "checkout:http/db".
            val txPrefix = if (this is PerformanceTransaction) "$name:" else ""
            val parentPrefix = parent?.let { "${it.qualifiedName}/" }.orEmpty()
            return "$txPrefix$parentPrefix$operation"
        }

    fun createChild(operation: String, tags: MutableMap<String, String> = mutableMapOf()): PerformanceSpan

    fun start()

    fun abort()

    fun abort(e: Throwable)

    fun finish()

    /**
     * Records an instant event as a child started and finished at once.
     */
    fun mark(operation: String, tags: MutableMap<String, String> = mutableMapOf()) {
        createChild(operation, tags).apply {
            start()
            finish()
        }
    }

    /**
     * Does not call start, so the span must already be started; finish runs on both paths, after
     * abort and the Failed callback on error.
     */
    fun <T> run(callback: ((Result, Long) -> Unit)? = null, block: () -> T): T {
        val startTime = currentTime()
        return try {
            block().also { callback?.invoke(Processed, currentTime() - startTime) }
        } catch (e: Throwable) {
            abort(e)
            callback?.invoke(Failed, currentTime() - startTime)
            throw e
        } finally {
            finish()
        }
    }

    fun <T> measure(callback: ((Result, Long) -> Unit)? = null, block: () -> T): T {
        start()
        return run(callback, block)
    }
}
