package ai.daltevik.client.stressor

import ai.daltevik.client.stressor.agent.AgentImpl
import ai.daltevik.client.stressor.agent.AgentRunner
import ai.daltevik.client.stressor.model.Hit
import ai.daltevik.client.stressor.model.Report

import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.InetSocketAddress
import java.rmi.registry.LocateRegistry
import java.rmi.server.UnicastRemoteObject

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StressorTest {

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") {
            val body = "hello".toByteArray()
            it.sendResponseHeaders(if (it.requestURI.path == "/a.html") 200 else 404, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        start()
    }
    private val url = "http://localhost:${server.address.port}/"

    @AfterEach
    fun stop() = server.stop(0)

    @Test
    fun `master replays the scenario locally and prints the report`(@TempDir dir: File) {
        val scenario = File(dir, "scenario.txt").apply { writeText("/a.html\n/missing.html\n") }
        val bytes = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(bytes, true))
        try {
            Application.main(arrayOf("master", "-s", scenario.path, "-u", url, "-t", "1", "-w", "2"))
        } finally {
            System.setOut(stdout)
        }
        val lines = bytes.toString().lines()
        assertTrue(lines.any { it.matches(Regex("LOG,.*,1,/a.html,200,\\d+,\"5 bytes\"")) }, bytes.toString())
        val report = lines.dropWhile { it != "REPORT" }
        assertEquals("workerCount,2", report[4])
        assertTrue(report[6].matches(Regex("\"/a.html\",(\\d+),\"\\{200=\\1}\",.*")), report[6])
        assertTrue(report[7].matches(Regex("\"/missing.html\",(\\d+),\"\\{404=\\1}\",.*")), report[7])
    }

    @Test
    fun `agent bound in the registry runs the workers of a remote master`() {
        val registry = LocateRegistry.createRegistry(AgentRunner.RMI_PORT)
        val agent = AgentImpl(PrintStream(ByteArrayOutputStream()))
        registry.bind("agent", agent)
        try {
            val runner = AgentRunner("localhost", Worker.Type.web, System.out, url, listOf("/a.html"), emptyMap(), 1, 500)
            runner.run()
            assertTrue(runner.hits!!.isNotEmpty())
            assertTrue(runner.hits!!.all { it.item == "/a.html" && it.code == 200 })
        } finally {
            UnicastRemoteObject.unexportObject(agent, true)
            UnicastRemoteObject.unexportObject(registry, true)
        }
    }

    @Test
    fun `report groups hits by item with codes and times`() {
        val report = Report(2, 1000)
        report.fill(listOf(Hit("b", 200, 30, ""), Hit("a", 404, 5, ""), Hit("b", 0, 10, ""), Hit("b", 200, 20, "")))
        assertEquals(listOf("b", "a"), report.keySet.toList())
        with(report.getItem("b")) {
            assertEquals(3, hitCount)
            assertEquals(mapOf(0 to 1, 200 to 2), codes)
            assertEquals(listOf(10L, 30L, 60L), listOf(minTime, maxTime, sumTime))
        }
        assertEquals(mapOf(404 to 1), report.getItem("a").codes)
    }
}
