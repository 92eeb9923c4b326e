package ai.daltevik.client.stressor.bot

import ai.daltevik.client.stressor.Worker
import ai.daltevik.client.stressor.model.Hit
import ai.daltevik.client.stressor.model.Scenario
import ai.daltevik.common.client.JavaHttpSocketClientFactory
import ai.daltevik.common.model.Message
import ai.daltevik.common.transport.HalfDuplexSocketClient
import ai.daltevik.common.transport.HttpMethod
import ai.daltevik.common.transport.HttpSocketContext
import ai.daltevik.common.transport.Socket
import ai.daltevik.time.currentTime

import java.io.PrintStream
import java.io.Serializable

/**
 * Each hit is one turn of a conversation with the bot; the worker's context keeps the cookies that
 * carry the conversation from turn to turn.
 */
class BotWorker(out: PrintStream, endpoint: String, options: Map<String, Serializable>, scenarioItems: List<String>) : Worker(out, options, Scenario(scenarioItems)) {

    private val factory = JavaHttpSocketClientFactory<Message, Message>(endpoint, Message::class)
    private val context = HttpSocketContext(headers = options.mapValues { it.value.toString() })

    override fun hit(item: Any): Hit {
        val startTime = currentTime()
        val replies = mutableListOf<String>()
        var failure: Throwable? = null
        val client = factory.create(object : HalfDuplexSocketClient.Listener<Message, Message> {
            override fun onObject(socket: Socket<Message>, obj: Message) { replies.add(obj.text) }
            override fun onFailure(socket: Socket<Message>, t: Throwable) { failure = t }
        }, HttpMethod.POST, context)
        client.open()
        client.write(Message(item.toString()))
        if (failure == null) client.read()
        client.close()
        val info = failure?.message ?: replies.joinToString(" | ")
        return Hit(item.toString(), client.statusCode, currentTime() - startTime, info)
    }
}
