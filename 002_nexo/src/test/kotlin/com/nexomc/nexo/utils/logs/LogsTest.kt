/*
 * Starts a host with Nexo, records console lines from the test thread only, and checks how a
 * tagged warning and a debug line come out.
 */
package com.nexomc.nexo.utils.logs

import com.nexomc.nexo.NexoPlugin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class LogsTest {
    @Test
    fun `logs reach the console as plain text, debug lines only with debug on`() {
        val dataFolder = File("plugins/Nexo").apply { deleteRecursively() }
        val log = CopyOnWriteArrayList<String>()
        val testThread = Thread.currentThread()
        // Only this thread's lines: the plug-in's start keeps logging from its own threads (pack build, upload).
        val server = HostServer("1.21.10") { if (Thread.currentThread() == testThread) log += it }
        server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        // Lines logged during startup are counted here and dropped, so the check sees only the two
        // calls below.
        val before = log.size

        Logs.logWarn("<blue>chair</blue> has no <i>model</i>", true)
        Logs.debug("hidden")
        // The color and italic tags are stripped and [Nexo] is prefixed, and an empty line is
        // expected after the warning. "hidden" must not appear.
        assertEquals(listOf("[Nexo] chair has no model", ""), log.drop(before))

        server.stop()
        dataFolder.deleteRecursively()
    }
}
