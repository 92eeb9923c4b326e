/*
 * Root logger span that also carries a transaction name and user; starting it logs the user and
 * tags, and its parent is always null.
 */
package ai.daltevik.common.monitoring.performance

import ai.daltevik.common.monitoring.User

class LoggerTransaction(
    override val name: String,
    operation: String,
    override val user: User?,
    tags: MutableMap<String, String>
) : PerformanceTransaction, LoggerSpan(null, operation, tags) {

    override var trace: String? = null
        private set

    override fun start(trace: String?) {
        logger.info("[$this] started for $user with tags $tags")
    }
}
