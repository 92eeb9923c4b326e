/*
 * RMI interface through which a master asks an agent to run workerCount workers of one type
 * against an endpoint for testTime milliseconds and return their hits.
 */
package ai.daltevik.client.stressor.agent

import ai.daltevik.client.stressor.Worker
import ai.daltevik.client.stressor.model.Hit

import java.io.Serializable
import java.rmi.Remote
import java.rmi.RemoteException

interface Agent : Remote {

    @Throws(RemoteException::class)
    fun run(workerType: Worker.Type, endpoint: String, scenarioItems: List<String>, options: Map<String, Serializable>, workerCount: Int, testTime: Long): List<Hit>?
}
