/*
 * Base thread for load generation. run cycles through the scenario items in order and wraps back
 * to the first. Each item goes to the subclass's hit, and the result is stored and printed as one
 * LOG line. close only clears running, so the loop ends after the current hit. Then closed is set,
 * which other threads poll to learn the thread has stopped. While closed is true and running is
 * still set, the loop just sleeps.
 */
package ai.daltevik.client.stressor

import ai.daltevik.client.stressor.model.Hit
import ai.daltevik.client.stressor.model.Scenario

import java.io.PrintStream
import java.io.Serializable
import java.util.Collections
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.datetime.Clock

abstract class Worker(private val out: PrintStream, val options: Map<String, Serializable>, private val scenario: Scenario) : Thread() {

    open var closed = false
    /**
     * Synchronized because the agent copies this list from its own thread.
     */
    val hits = Collections.synchronizedList(mutableListOf<Hit>()) // to store all hits
    var running = false

    override fun run() {
        running = true
        var requestIndex = 0
        while (running) {
            if (!closed) {

                // An empty item list throws here, since index 0 is out of range.
                val item = scenario.items[requestIndex]
                val hit = hit(item)
                hits.add(hit)

                // hitCount is shared by every Worker in the process, so the second field numbers
                // hits across all threads.
                out.println("LOG,%tc,%d,%s,%d,%d,\"%s\"".format(Clock.System.now().toEpochMilliseconds(), hitCount.incrementAndGet(), hit.item, hit.code, hit.time, hit.info))

                requestIndex++
                if (requestIndex == scenario.items.size) requestIndex = 0

            } else {
                sleep(50)
            }
        }
        closed = true
    }

    abstract fun hit(item: Any): Hit

    fun close() {
        running = false
    }

    enum class Type {
        web, bot
    }

    companion object {
        val hitCount = AtomicInteger()
        val random = Random()
    }
}
