package ai.daltevik.common

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

object ObjectUtil {
    val defaultMapper = jacksonObjectMapper()
}
