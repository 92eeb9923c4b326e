package ai.daltevik.common.transport

interface HttpSocketClientFactory<I : Any, O : Any> {
    fun create(listener: HalfDuplexSocketClient.Listener<I, O>, method: HttpMethod, context: HttpSocketContext): HttpSocketClient<I, O>
}
