package ai.daltevik.core.type.value

import java.time.ZonedDateTime

data class GrainedTime(val value: ZonedDateTime, val grain: String) : Time()
