package ai.daltevik.client.stressor.model

import java.io.Serializable

/**
 * One request's result: code is the HTTP status, 0 when no response came; time is elapsed ms.
 */
data class Hit(val item: String, val code: Int, val time: Long, val info: String) : Serializable
