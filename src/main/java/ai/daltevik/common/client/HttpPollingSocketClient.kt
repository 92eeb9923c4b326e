/*
 * Emulates a two-way socket over HTTP: one background thread keeps GETting the server and passes
 * each decoded body to the listener, chosen by its Content-Type, while a second thread sends
 * queued outgoing items in order, one POST each. Every request carries the same sid query value,
 * so the server can tie the calls together. Both loops run only while state is Open and share
 * error bookkeeping through onError, which sleeps between retries and marks the socket Failed once
 * errors last longer than failureTimeout. The listener must be assigned before open or close is
 * called.
 */
package ai.daltevik.common.client

import ai.daltevik.common.ObjectUtil
import ai.daltevik.common.QueueItem
import ai.daltevik.common.model.Message
import ai.daltevik.common.transport.DataType
import ai.daltevik.common.transport.FullDuplexSocketClient
import ai.daltevik.common.transport.HttpMethod
import ai.daltevik.common.transport.Socket
import ai.daltevik.concurrent.sleep
import ai.daltevik.security.Digest
import ai.daltevik.time.currentTime

import com.fasterxml.jackson.databind.ObjectMapper

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.concurrent.thread
import kotlin.reflect.KClass

class HttpPollingSocketClient<I : Any, O: Any>(
    override val url: String,
    override val inputClass: KClass<I>,
    private val objectMapper: ObjectMapper = ObjectUtil.defaultMapper,
    private val connectTimeout: Int = 5000,
    private val readTimeout: Int = 5000,
    private val recoveryTimeout: Long = 1000,
    private val failureTimeout: Long = 15000
) : FullDuplexSocketClient<I, O> {

    val sid = Digest.sha1()

    /**
     * open and close both call the listener, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var listener: Socket.Listener<I, O>
    override var state = Socket.State.New
    override val isConnected: Boolean
        get() = state == Socket.State.Open

    /**
     * write adds items from any thread and the sender thread takes them from the head, so items go
     * out in the order they were written.
     */
    private val queue = ConcurrentLinkedQueue<QueueItem>()
    /**
     * Holds the time of the first error in the current unbroken run of failures, and any
     * successful request clears it.
     */
    private var errorTime: Long? = null
    private var lastError: Throwable? = null

    /**
     * Maps an object to a DataType by its runtime class; for example, the String "#close" maps to
     * Text.
     */
    private val Any.type: DataType
        get() = when (this) {
            is CharSequence -> DataType.Text
            is ByteArray -> DataType.Binary
            else -> DataType.Object
        }

    /**
     * Makes one request per call: a POST returns null after a 200 response, and a GET returns the
     * decoded body.
     */
    private fun doRequest(method: HttpMethod, output: Any? = null): Any? {
        val connection = URL("$url?sid=$sid").openConnection() as HttpURLConnection
        // The connection waits twice readTimeout, so with the default 5000 a GET may wait up to
        // 10000 ms for data.
        connection.readTimeout = readTimeout * 2
        connection.connectTimeout = connectTimeout
        connection.requestMethod = method.name
        val input = when (method) {
            HttpMethod.POST -> {
                connection.doOutput = true
                val contentType = output?.type?.contentType
                // A null output has no type and falls back to the Object content type, so it is
                // written through objectMapper.
                connection.setRequestProperty("Content-Type", contentType ?: DataType.Object.contentType)
                when (output) {
                    is ByteArray -> connection.outputStream.use { it.write(output) }
                    is String -> connection.outputStream.use { it.write(output.toByteArray()) }
                    else -> OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use {
                        objectMapper.writeValue(it, output)
                    }
                }
                // Throwing here leaves the item at the head of the queue, so the sender loop
                // retries it.
                if (connection.responseCode != HttpURLConnection.HTTP_OK)
                    throw IOException("Server returned unexpected HTTP response code: ${connection.responseCode} for URL: ${connection.url}")
                null
            }
            HttpMethod.GET -> {
                connection.doOutput = false
                connection.connect()
                // The header must equal a content type exactly, so a missing header or one with
                // extra parameters is decoded as JSON into inputClass.
                when (connection.getHeaderField("Content-Type")) {
                    DataType.Binary.contentType -> ByteArrayOutputStream().also {
                        connection.inputStream.copyTo(it)
                    }.toByteArray()
                    DataType.Text.contentType -> ByteArrayOutputStream().also {
                        connection.inputStream.copyTo(it)
                    }.toString(Charsets.UTF_8)
                    else -> connection.inputStream.use {
                        objectMapper.readValue(it, inputClass.java)
                    }
                }
            }
            else -> throw IOException("Unsupported method: $method")
        }
        // Reached only after a request succeeds, which resets the failure window.
        lastError = null
        errorTime = null
        return input
    }

    /**
     * With the defaults, errors that start at t=0 cause a 1000 ms sleep after each one until an
     * error arrives after t=15000; that error sets Failed, which ends both loops, and notifies the
     * listener.
     */
    private fun onError(e: Throwable) {
        lastError = e
        if (errorTime == null)
            errorTime = currentTime()
        if (errorTime!! + failureTimeout < currentTime()) {
            state = Socket.State.Failed
            listener.onFailure(this, e)
        } else {
            sleep(recoveryTimeout)
        }
    }

    override fun open() {
        state = Socket.State.Open
        thread {
            while (isConnected) {
                try {
                    when (val obj = doRequest(HttpMethod.GET)) {
                        null -> Unit
                        is ByteArray -> listener.onBinary(this, obj)
                        is String -> listener.onText(this, obj)
                        else -> listener.onObject(this, obj as I)
                    }
                } catch (e: Throwable) {
                    onError(e)
                }
            }
        }
        thread {
            while (isConnected) {
                if (queue.isNotEmpty()) {
                    try {
                        // The item is polled only after its POST returns without an exception, so
                        // a failed send is retried before any later item.
                        queue.peek()?.let { doRequest(HttpMethod.POST, it.value) }
                        queue.poll()
                    } catch (e: Throwable) {
                        onError(e)
                    }
                } else
                    sleep(5)
            }
        }
        // onOpen runs after both threads have started, so a GET result may reach the listener
        // before onOpen does.
        listener.onOpen(this)
    }

    override fun close() {
        // Setting Closed first stops both loops, and any unsent items are dropped.
        state = Socket.State.Closed
        queue.clear()
        try {
            // finally makes sure onClosed runs even if this request throws, and the exception
            // still propagates to the caller.
            doRequest(HttpMethod.POST, "#close")
        } finally {
            listener.onClosed(this)
        }
    }

    /**
     * Only adds the item to the queue; the sender thread sends it while the socket is open.
     */
    override fun write(obj: O) {
        queue.add(QueueItem(obj))
    }

    override fun write(data: ByteArray) {
        queue.add(QueueItem(data))
    }

    override fun toString() = "${this::class.simpleName}[${url}]"

    companion object {
        /**
         * Opens a socket on the first argument or a default URL, writes seven messages two seconds
         * apart, then closes it.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val socket = HttpPollingSocketClient<Message, Message>(
                url = args.getOrElse(0) { "https://polling.example/polling.test" },
                inputClass = Message::class
            )
            socket.listener = object : Socket.Listener<Message, Message> {
                override fun onOpen(socket: Socket<Message>) {
                    println("$socket open")
                }
                override fun onClosed(socket: Socket<Message>) {
                    println("$socket closed")
                }
                override fun onObject(socket: Socket<Message>, obj: Message) {
                    println("$socket object $obj")
                }
                override fun onBinary(socket: Socket<Message>, data: ByteArray) {
                    println("$socket binary ${data.toList()}")
                }
                override fun onText(socket: Socket<Message>, text: String) {
                    println("$socket text $text")
                }
                override fun onFailure(socket: Socket<Message>, t: Throwable) {
                    println("$socket failure")
                    t.printStackTrace()
                }
            }
            socket.open()
            var i = 0
            while (i < 7) {
                sleep(2000)
                socket.write(Message("PING \u010f\u00e1belsk\u00fd k\u016f\u0148 ${i++}"))
                // i is incremented inside the message text, so i reaches 5 after the fifth write,
                // and a single five-byte array is queued then.
                if (i % 5 == 0)
                    socket.write(ByteArray(5))
            }
            socket.close()
        }
    }
}
