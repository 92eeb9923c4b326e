/*
 * Runs one agent call on its own thread and keeps the hits it returns. The constructor resolves
 * the agent. The host name local builds an AgentImpl in this process. Any other host is looked up
 * under the name agent in the RMI registry on RMI_PORT. run blocks for the whole test and is
 * counted in runningAppCount meanwhile. hits stays null if the call throws a RemoteException.
 */
package ai.daltevik.client.stressor.agent

import ai.daltevik.client.stressor.Worker
import ai.daltevik.client.stressor.model.Hit

import java.io.PrintStream
import java.io.Serializable
import java.rmi.RemoteException
import java.rmi.registry.LocateRegistry
import java.rmi.server.UnicastRemoteObject
import java.util.concurrent.atomic.AtomicInteger

class AgentRunner(agentHost: String, private val workerType: Worker.Type, private val out: PrintStream, private val endpoint: String, private val scenarioItems: List<String>, private val options: Map<String, Serializable>, private val workerCount: Int, private val testTime: Long) : Thread() {

    private var agentHost: String? = agentHost
    private var agent: Agent? = null
    var hits: List<Hit>? = null

    init {
        // The lookup runs in the constructor, so an unreachable host or missing binding fails
        // while the runner is built, not when it starts.
        agent = when (agentHost) {
            "local" -> AgentImpl(out)
            else -> {
                val registry = LocateRegistry.getRegistry(agentHost, RMI_PORT)
                registry.lookup("agent") as Agent
            }
        }
    }

    override fun run() {
        runningAppCount.incrementAndGet()
        try {
            hits = agent!!.run(workerType, endpoint, scenarioItems, options, workerCount, testTime)
        } catch (e: RemoteException) {
            e.printStackTrace(out)
        } finally {
            // Decremented in finally, so the shared count drops even when the call fails.
            runningAppCount.decrementAndGet()
            // A local agent is exported at creation; unexporting it lets the master process end.
            (agent as? AgentImpl)?.let { UnicastRemoteObject.unexportObject(it, true) }
        }
    }

    override fun toString() = "${javaClass.kotlin.qualifiedName}(agentHost:$agentHost, endpoint:$endpoint, workerCount:$workerCount, testTime:$testTime)"

    companion object {

        const val RMI_PORT = 6666

        val runningAppCount = AtomicInteger()
    }
}
