package ai.daltevik.common.transport

interface Socket<O : Any> {

    enum class State { New, Open, Closed, Failed }

    val state: State
    val isConnected: Boolean

    fun open()
    fun close()
    fun write(obj: O)
    fun write(data: ByteArray)

    interface Listener<I : Any, O : Any> {
        fun onOpen(socket: Socket<O>) {}
        fun onClosed(socket: Socket<O>) {}
        fun onObject(socket: Socket<O>, obj: I) {}
        fun onBinary(socket: Socket<O>, data: ByteArray) {}
        fun onText(socket: Socket<O>, text: String) {}
        fun onFailure(socket: Socket<O>, t: Throwable) {}
    }
}
