package ai.daltevik.common.monitoring.performance

import ai.daltevik.common.monitoring.User

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.read.ListAppender

import io.sentry.Sentry
import io.sentry.SpanStatus

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.slf4j.LoggerFactory

class PerformanceTest {

    @Test
    fun `measure reports the result and rethrows the block's exception`() {
        val results = mutableListOf<Result>()
        assertEquals(7, measure({ result, _ -> results.add(result) }) { 7 })
        val e = IllegalStateException("boom")
        assertEquals(e, assertThrows(IllegalStateException::class.java) { measure({ result, _ -> results.add(result) }) { throw e } })
        assertEquals(listOf(Result.Processed, Result.Failed), results)
    }

    @Test
    fun `logger transaction logs its spans under their qualified names`() {
        val logger = LoggerFactory.getLogger("ai.daltevik.common.monitoring.performance") as Logger
        val appender = ListAppender<ILoggingEvent>().apply { start() }
        logger.level = Level.INFO
        logger.addAppender(appender)
        val transaction = LoggerTransaction("t", "op", User("1", "ann"), mutableMapOf())
        transaction.measure {
            transaction.createChild("child").measure { }
        }
        assertThrows(IllegalStateException::class.java) { transaction.measure { throw IllegalStateException("boom") } }
        logger.detachAppender(appender)
        assertEquals(
            listOf("[t:op] started with tags {}", "[t:op/child] started with tags {}", "[t:op/child] finished", "[t:op] finished",
                "[t:op] started with tags {}", "[t:op] aborted: boom", "[t:op] finished"),
            appender.list.map { it.formattedMessage })
    }

    @Test
    fun `sentry spans carry status, trace, error and tags`() {
        Sentry.init {
            it.dsn = "http://key@127.0.0.1:9/1"
            it.tracesSampleRate = 1.0
        }
        try {
            val transaction = SentryTransaction("t", "op", User("1", "ann", mapOf("team" to "a")), mapOf("k" to "v"))
            transaction.start(null)
            assertEquals(SpanStatus.OK, transaction.span.status)
            val continued = SentryTransaction("t2", "op", null, mapOf())
            continued.start(transaction.trace)
            assertEquals(transaction.span.spanContext.traceId, continued.span.spanContext.traceId)

            val child = transaction.createChild("child", mutableMapOf("a" to "b"))
            child.start()
            val e = RuntimeException("boom")
            child.abort(e)
            assertEquals(SpanStatus.INTERNAL_ERROR, child.span.status)
            assertEquals(e, child.span.throwable)
            child.tags["late"] = "c"
            child.finish()
            assertEquals("b", child.span.getTag("a"))
            assertEquals("c", child.span.getTag("late"))
            transaction.finish()

            val orphan = SentrySpan(null, "orphan", mutableMapOf())
            assertEquals("Missing parent span", assertThrows(IllegalStateException::class.java) { orphan.start() }.message)
        } finally {
            Sentry.close()
        }
    }
}
