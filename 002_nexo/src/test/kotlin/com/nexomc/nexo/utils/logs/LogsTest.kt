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
        val server = HostServer("1.21.10") { log += it }
        server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        NexoPlugin.instance().packGenerator().packGenFuture?.join()
        val before = log.size

        Logs.logWarn("<blue>chair</blue> has no <i>model</i>", true)
        Logs.debug("hidden")
        assertEquals(listOf("[Nexo] chair has no model", ""), log.drop(before))

        server.stop()
        dataFolder.deleteRecursively()
    }
}
