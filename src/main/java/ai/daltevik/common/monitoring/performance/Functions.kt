/*
 * Times a block without any span, passing Processed or Failed and the elapsed currentTime
 * difference to the callback, then rethrowing any exception.
 */
package ai.daltevik.common.monitoring.performance

import ai.daltevik.common.monitoring.performance.Result.Failed
import ai.daltevik.common.monitoring.performance.Result.Processed
import ai.daltevik.time.currentTime

inline fun <T> measure(callback: (Result, Long) -> Unit, block: () -> T): T {
    val startTime = currentTime()
    return try {
        block().also { callback(Processed, currentTime() - startTime) }
    } catch (e: Throwable) {
        callback(Failed, currentTime() - startTime)
        throw e
    }
}
