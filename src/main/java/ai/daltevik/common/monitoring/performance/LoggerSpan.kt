/*
 * Reports span events through an SLF4J logger instead of timing them, writing one log line per
 * lifecycle call prefixed by qualifiedName, so nesting shows in the text.
 */
package ai.daltevik.common.monitoring.performance

import ai.daltevik.util.LoggerDelegate
import org.slf4j.Logger

open class LoggerSpan(
        override val parent: LoggerSpan?,
        override val operation: String,
        override val tags: MutableMap<String, String>
) : PerformanceSpan {
        protected val logger: Logger by LoggerDelegate()
        override fun createChild(operation: String, tags: MutableMap<String, String>) = LoggerSpan(this, operation, tags)
        override fun start() = logger.info("[$qualifiedName] started with tags $tags")
        override fun abort() = logger.info("[$qualifiedName] aborted")
        /**
         * Only the exception message is logged, not its stack trace.
         */
        override fun abort(e: Throwable) = logger.error("[$qualifiedName] aborted: ${e.message}")
        override fun finish() = logger.info("[$qualifiedName] finished")
}
