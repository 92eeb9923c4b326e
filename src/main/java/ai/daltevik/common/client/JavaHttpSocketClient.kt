/*
 * Sends JSON objects to one HTTP URL over an HttpURLConnection in a write-then-read half-duplex
 * cycle, reporting each stage to the listener. Every write and read runs through connected(),
 * which opens the connection when needed and retries on failure before giving up. read() ends the
 * request body, records the status code and cookies, then streams the response as a sequence of
 * inputClass values to onObject and disconnects. Cookies gathered from responses are added to the
 * context and sent again on the next connect. open() and close() only change state and notify the
 * listener.
 */
package ai.daltevik.common.client

import ai.daltevik.common.ObjectUtil
import ai.daltevik.common.transport.Cookie
import ai.daltevik.common.transport.DataType
import ai.daltevik.common.transport.HalfDuplexSocketClient
import ai.daltevik.common.transport.HttpMethod
import ai.daltevik.common.transport.HttpSocketClient
import ai.daltevik.common.transport.HttpSocketContext
import ai.daltevik.common.transport.Socket
import ai.daltevik.common.transport.TransmissionMode
import ai.daltevik.concurrent.sleep
import ai.daltevik.util.LoggerDelegate

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.reflect.KClass

class JavaHttpSocketClient<I: Any, O: Any>(
    override val url: String,
    override val inputClass: KClass<I>,
    override var listener: HalfDuplexSocketClient.Listener<I, O>,
    override val method: HttpMethod = HttpMethod.GET,
    override val context: HttpSocketContext = HttpSocketContext(),
    private val objectMapper: ObjectMapper = ObjectUtil.defaultMapper
) : HttpSocketClient<I, O> {

    private val logger by LoggerDelegate()
    /**
     * Built on the same mapper so the parsers it creates can be passed back to
     * objectMapper.readValues.
     */
    private val jsonFactory = JsonFactory(objectMapper)
    override var isConnected = false
    override var statusCode = 0
    override var state = Socket.State.New
    override var transmissionMode = TransmissionMode.Writing
    /**
     * Set only in connect(), so disconnect() or read() must not run before a first connect().
     */
    private lateinit var conn: HttpURLConnection

    /**
     * The trailing newline separates successive objects, and flush sends each one without waiting
     * for more writes.
     */
    private fun writeValue(out: OutputStream, obj: O) {
        out.write(objectMapper.writeValueAsBytes(obj))
        out.write('\n'.code)
        out.flush()
    }

    override fun open() {
        state = Socket.State.Open
        listener.onOpen(this)
    }

    override fun connect() {
        logger.info("$this connect")
        conn = URL(url).openConnection() as HttpURLConnection
        conn.apply {
            readTimeout = context.readTimeout
            connectTimeout = context.connectTimeout
            requestMethod = method.name
            if (method != HttpMethod.GET) {
                doOutput = true
                // A chunk length of 0 picks the default size, so the body streams without a known
                // length and several writes can follow.
                setChunkedStreamingMode(0)
            }
            context.headers.forEach {
                setRequestProperty(it.key, it.value)
            }
            // The key check is exact, so a header spelled differently still gets this default
            // added.
            if (!context.headers.containsKey("Content-Type"))
                setRequestProperty("Content-Type", DataType.Object.contentType)
            // Includes cookies added by earlier read() calls; the header is set even when the list
            // is empty.
            setRequestProperty("Cookie", context.cookies.joinToString("; ") { it.toString() })
            connect()
        }
        isConnected = true
        // A fresh connection starts in Writing with no status, since its body must be sent before
        // any response is read.
        statusCode = 0
        state = Socket.State.Open
        transmissionMode = TransmissionMode.Writing
        listener.onWriting(this)
    }

    /**
     * With failureCount 3, failures on attempts 1 and 2 log a warning and sleep failureTimeout,
     * and a failure on attempt 3 disconnects, marks the socket Failed and calls onFailure; a
     * success ends the loop at once, and a count below 1 never runs the block.
     */
    private fun connected(failureCount: Int = context.failureCount, block: (HttpURLConnection) -> Unit) {
        for (counter in 1..failureCount) try {
            if (!isConnected) connect()
            block(conn)
            break
        } catch (e: Throwable) {
            // isConnected is true only once connect() has finished, so the label shows whether
            // connecting or the current transfer failed.
            val operation = if (isConnected) transmissionMode.name.lowercase() else "connection"
            val message = "$this $operation failure $counter of $failureCount"
            if (counter == failureCount) {
                logger.error(message, e)
                disconnect()
                state = Socket.State.Failed
                listener.onFailure(this, e)
            } else {
                logger.warn(message)
                sleep(context.failureTimeout)
            }
            if (counter == failureCount) break
        }
    }

    override fun write(obj: O) {
        connected {
            // A write after read() is dropped with a warning rather than thrown, so it triggers no
            // retry.
            if (transmissionMode != TransmissionMode.Writing)
                logger.warn("$this cannot write ${obj::class.simpleName} when reading")
            else { 
                logger.info("$this writing ${obj::class.simpleName}")
                writeValue(it.outputStream, obj)
            }
        }
    }

    override fun write(data: ByteArray) {
        connected {
            if (transmissionMode != TransmissionMode.Writing)
                logger.warn("$this cannot write ${data.size} byte(s) when reading")
            else {
                logger.info("$this writing ${data.size} byte(s)")
                // Unlike writeValue, raw bytes get no newline and no flush.
                it.outputStream.write(data)
            }
        }
    }

    override fun read() {
        // A single attempt: any failure while reading goes straight to the failure path.
        connected(failureCount = 1) {
            logger.info("$this reading")
            // close the request body (if any) before reading the response
            if (it.doOutput) it.outputStream.close()
            transmissionMode = TransmissionMode.Reading
            statusCode = it.responseCode
            // Header names are case-insensitive: a server may send Set-cookie.
            it.headerFields.filterKeys { name -> name.equals("Set-Cookie", true) }.values.flatten().forEach {
                context.cookies.add(Cookie.from(it))
            }
            listener.onReading(this)
            // Parses consecutive JSON values, such as the newline-separated ones writeValue
            // produces, and hands each to onObject as soon as it is parsed.
            objectMapper.readValues(jsonFactory.createParser(it.inputStream), inputClass.java).forEachRemaining {
                logger.info("$this read ${it::class.simpleName}")
                listener.onObject(this, it)
            }
            it.inputStream.close()
            // Clears isConnected, so the next write opens a new connection that carries the
            // cookies just stored.
            disconnect()
        }
    }

    override fun disconnect() {
        logger.info("$this disconnect")
        isConnected = false
        conn.disconnect()
    }

    /**
     * Only changes state and notifies; the connection itself is released by disconnect().
     */
    override fun close() {
        state = Socket.State.Closed
        listener.onClosed(this)
    }

    override fun toString(): String {
        return "$method $url"
    }
}
