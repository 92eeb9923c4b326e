package ai.daltevik.common.transport

import kotlin.reflect.KClass

interface FullDuplexSocketClient<I : Any, O : Any> : Socket<O> {
    val url: String
    val inputClass: KClass<I>
    var listener: Socket.Listener<I, O>
}
