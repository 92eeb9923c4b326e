package ai.daltevik.client.stressor.web

import ai.daltevik.client.stressor.Worker
import ai.daltevik.client.stressor.model.Hit
import ai.daltevik.client.stressor.model.Scenario
import ai.daltevik.time.currentTime

import java.io.PrintStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

/**
 * Requests each scenario line resolved against the endpoint, with the options as request headers.
 */
class WebWorker(out: PrintStream, private val endpoint: String, options: Map<String, Serializable>, scenarioItems: List<String>) : Worker(out, options, Scenario(scenarioItems)) {

    override fun hit(item: Any): Hit {
        val startTime = currentTime()
        return try {
            val conn = URL(URL(endpoint), item.toString()).openConnection() as HttpURLConnection
            options.forEach { conn.setRequestProperty(it.key, it.value.toString()) }
            val code = conn.responseCode
            val body = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
            Hit(item.toString(), code, currentTime() - startTime, "${body.size} bytes")
        } catch (e: Exception) {
            Hit(item.toString(), 0, currentTime() - startTime, "${e.message}")
        }
    }
}
