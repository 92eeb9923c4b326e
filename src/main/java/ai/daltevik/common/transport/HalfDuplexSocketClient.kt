package ai.daltevik.common.transport

import kotlin.reflect.KClass

/**
 * Writes, then reads, one direction at a time.
 */
interface HalfDuplexSocketClient<I : Any, O : Any> : Socket<O> {
    val url: String
    val inputClass: KClass<I>
    var listener: Listener<I, O>
    val transmissionMode: TransmissionMode

    fun connect()
    fun read()
    fun disconnect()

    interface Listener<I : Any, O : Any> : Socket.Listener<I, O> {
        fun onWriting(socket: Socket<O>) {}
        fun onReading(socket: Socket<O>) {}
    }
}
