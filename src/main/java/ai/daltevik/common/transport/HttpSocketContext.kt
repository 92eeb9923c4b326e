package ai.daltevik.common.transport

/**
 * Settings and state that the requests of one conversation share: cookies received are sent with
 * the next request.
 */
class HttpSocketContext(
    var readTimeout: Int = 30000,
    var connectTimeout: Int = 5000,
    var headers: Map<String, String> = emptyMap(),
    val cookies: MutableSet<Cookie> = mutableSetOf(),
    var failureCount: Int = 3,
    var failureTimeout: Long = 1000
)
