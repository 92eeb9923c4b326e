package ai.daltevik.client.stressor.cli

import ai.daltevik.client.stressor.Worker
import ai.daltevik.client.stressor.agent.AgentRunner
import ai.daltevik.client.stressor.model.Hit
import ai.daltevik.client.stressor.model.Report

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger

import java.io.File

import kotlinx.cli.ArgType
import kotlinx.cli.default
import kotlinx.cli.optional
import kotlinx.cli.required
import kotlinx.cli.vararg

import org.slf4j.LoggerFactory

object MasterSubcommand : CommonSubcommand("master", "Run in master mode.") {

    private val scenarioFile by option(ArgType.String, "scenario", "s", "Path to file with scenario").required()
    private val workerType by option(ArgType.Choice<Worker.Type>(), "worker-type", "wt", "Worker type").default(Worker.Type.web)
    private val url by option(ArgType.String, "url", "u", "URL to be stressed").required()
    private val options by option(ArgType.String, "options", "o", "Worker options (name1=value1,name2=value2,...)")
    private val testTimeSeconds by option(ArgType.Int, "time", "t", "Test time in seconds").default(30)
    private val workerCount by option(ArgType.Int, "workers", "w", "Number of workers to use").default(5)
    private val agentHosts by argument(ArgType.String, "agents", description = "List of agent addresses (IP, domain) which will be used for testing").vararg().optional()

    private val testTimeMillis get() = testTimeSeconds * 1000L

    override fun execute() {
        (LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as Logger).level = Level.toLevel(logLevel)
        val out = System.out
        val scenarioItems = File(scenarioFile).readLines()
        val report = Report(workerCount, testTimeMillis)
        val executors = LinkedHashSet<AgentRunner>()
        for (host in agentHosts.ifEmpty { listOf("local") }) {
            val executor = AgentRunner(host, workerType, out, url, scenarioItems, options?.split(',')?.map {
                it.split('=').let { it[0].trim() to it[1].trim() }
            }?.toMap() ?: emptyMap(), workerCount, testTimeMillis)
            executors.add(executor)
            executor.run()
        }
        while (AgentRunner.runningAppCount.get() > 0) {
            Thread.sleep(testTimeMillis)
        }
        val hits = mutableListOf<Hit>()
        executors.forEach {
            hits.addAll(it.hits!!)
        }
        report.fill(hits)
        report.realTime = System.currentTimeMillis() - report.realTime
        out.println("REPORT")
        out.println(String.format("startTime,%tc", report.startTime))
        out.println("testTime," + report.testTime)
        out.println("realTime," + report.realTime)
        out.println("workerCount," + report.workerCount)
        out.println("item,hitCount,codes,hit/sec,minTime,maxTime,avgTime")
        report.keySet.forEach {
            val item = report.getItem(it)
            out.println(String.format("\"%s\",%d,\"%s\",%.2f,%d,%d,%.2f", it, item.hitCount, item.codes, item.hitCount.toFloat() / (report.realTime / 1000), item.minTime, item.maxTime, item.sumTime.toFloat() / item.hitCount))
        }
    }
}
