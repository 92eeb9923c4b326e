package ai.daltevik.core.type.value

import ai.daltevik.common.ObjectUtil

import java.time.ZonedDateTime

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TimeTest {

    private val hour = """{"value":"2026-12-18T10:00:00+01:00","grain":"hour"}"""
    private val day = """{"value":"2026-12-19T00:00:00+01:00","grain":"day"}"""

    private fun read(json: String) = ObjectUtil.defaultMapper.readValue(json, Time::class.java)

    @Test
    fun `reads a grained time`() {
        assertEquals(GrainedTime(ZonedDateTime.parse("2026-12-18T10:00:00+01:00"), "hour"), read(hour))
    }

    @Test
    fun `reads an interval with both ends or one`() {
        val from = GrainedTime(ZonedDateTime.parse("2026-12-18T10:00:00+01:00"), "hour")
        val to = GrainedTime(ZonedDateTime.parse("2026-12-19T00:00:00+01:00"), "day")
        assertEquals(Interval(from, to), read("""{"type":"interval","from":$hour,"to":$day}"""))
        assertEquals(Interval(null, to), read("""{"type":"interval","to":$day}"""))
    }
}
