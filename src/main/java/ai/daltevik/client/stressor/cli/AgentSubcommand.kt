package ai.daltevik.client.stressor.cli

import ai.daltevik.client.stressor.agent.AgentImpl
import ai.daltevik.client.stressor.agent.AgentRunner

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger

import java.rmi.registry.LocateRegistry

import org.slf4j.LoggerFactory

object AgentSubcommand : CommonSubcommand("agent", "Run in agent mode.") {

    /**
     * The registry and the bound agent keep the process serving after execute returns.
     */
    override fun execute() {
        (LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as Logger).level = Level.toLevel(logLevel)
        LocateRegistry.createRegistry(AgentRunner.RMI_PORT).bind("agent", AgentImpl(System.out))
        println("LOG,agent listening on RMI port ${AgentRunner.RMI_PORT}")
    }
}
