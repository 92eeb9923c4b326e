package ai.daltevik.common.client

import ai.daltevik.client.stressor.bot.BotWorker
import ai.daltevik.common.model.Message
import ai.daltevik.common.transport.HalfDuplexSocketClient
import ai.daltevik.common.transport.HttpMethod
import ai.daltevik.common.transport.HttpSocketContext
import ai.daltevik.common.transport.Socket

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SocketClientTest {

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply { start() }
    private val url = "http://localhost:${server.address.port}"
    private val deadUrl = "http://localhost:${ServerSocket(0).use { it.localPort }}/"
    private val events = LinkedBlockingQueue<Any>()

    @AfterEach
    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    @Test
    fun `bot worker keeps the conversation cookie from turn to turn`() {
        server.createContext("/bot") {
            val text = Regex("\"text\":\"([^\"]*)\"").find(it.requestBody.readBytes().decodeToString())!!.groupValues[1]
            val cookie = it.requestHeaders.getFirst("Cookie")
            if (cookie.isNullOrEmpty()) it.responseHeaders.add("Set-Cookie", "session=42; Path=/")
            respond(it, "application/json", "{\"text\":\"$text for $cookie\"}\n".toByteArray())
        }
        val worker = BotWorker(PrintStream(ByteArrayOutputStream()), "$url/bot", mapOf("X-Test" to "1"), listOf())
        assertEquals("hi for ", worker.hit("hi").info)
        val hit = worker.hit("again")
        assertEquals(200, hit.code)
        assertEquals("again for session=42", hit.info)
    }

    @Test
    fun `http client fails after failureCount tries and tells its listener once`() {
        val client = JavaHttpSocketClient(deadUrl, Message::class, object : HalfDuplexSocketClient.Listener<Message, Message> {
            override fun onFailure(socket: Socket<Message>, t: Throwable) { events.add(t) }
        }, HttpMethod.POST, HttpSocketContext(failureCount = 3, failureTimeout = 200))
        client.open()
        val start = System.currentTimeMillis()
        client.write(Message("hello"))
        assertTrue(System.currentTimeMillis() - start >= 400)
        assertEquals(Socket.State.Failed, client.state)
        assertEquals(1, events.size)
    }

    private fun pollingClient(url: String, failureTimeout: Long = 15000) =
        HttpPollingSocketClient<Message, Message>(url, Message::class, connectTimeout = 200, readTimeout = 500, recoveryTimeout = 50, failureTimeout = failureTimeout).apply {
            listener = object : Socket.Listener<Message, Message> {
                override fun onClosed(socket: Socket<Message>) { events.add("closed") }
                override fun onObject(socket: Socket<Message>, obj: Message) { events.add(obj) }
                override fun onBinary(socket: Socket<Message>, data: ByteArray) { events.add(data) }
                override fun onText(socket: Socket<Message>, text: String) { events.add(text) }
                override fun onFailure(socket: Socket<Message>, t: Throwable) { events.add(t) }
            }
        }

    @Test
    fun `polling client sends and receives objects, text and bytes`() {
        val queue = LinkedBlockingQueue<Pair<String, ByteArray>>()
        queue.add("text/plain" to "hi ďábel".toByteArray())
        server.createContext("/polling") {
            val type = it.requestHeaders.getFirst("Content-Type")
            if (it.requestMethod == "POST") {
                queue.add(type to it.requestBody.readBytes())
                respond(it, "text/plain", ByteArray(0))
            } else {
                val (contentType, body) = queue.poll(200, TimeUnit.MILLISECONDS) ?: ("application/json" to "null".toByteArray())
                respond(it, contentType, body)
            }
        }
        val client = pollingClient("$url/polling")
        client.open()
        client.write(Message("PING ďábel"))
        client.write(byteArrayOf(1, 2, 3))
        assertEquals("hi ďábel", events.poll(5, TimeUnit.SECONDS))
        assertEquals(Message("PING ďábel"), events.poll(5, TimeUnit.SECONDS))
        assertArrayEquals(byteArrayOf(1, 2, 3), events.poll(5, TimeUnit.SECONDS) as ByteArray)
        client.close()
        assertEquals("closed", events.poll(5, TimeUnit.SECONDS))
        assertEquals("text/plain" to "#close", queue.poll(1, TimeUnit.SECONDS)!!.let { it.first to it.second.decodeToString() })
    }

    @Test
    fun `polling client fails once failureTimeout has passed`() {
        val client = pollingClient(deadUrl, failureTimeout = 300)
        val start = System.currentTimeMillis()
        client.open()
        assertTrue(events.poll(5, TimeUnit.SECONDS) is Throwable)
        assertTrue(System.currentTimeMillis() - start >= 300)
        assertEquals(Socket.State.Failed, client.state)
    }
}
