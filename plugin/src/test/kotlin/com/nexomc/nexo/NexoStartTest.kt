/*
 * Takes Nexo through a host lifecycle: start, one command, a player join and chat, then stop. It
 * asserts on the plug-in's enabled flag and on lines captured from the host log.
 */
package com.nexomc.nexo

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class NexoStartTest {

    @Test
    fun `the host enables Nexo, reaches its command tree, joins and chats, and disables it at stop`() {
        val log = CopyOnWriteArrayList<String>()
        val server = HostServer("1.21.10") { log += it }
        server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        val plugin = server.plugin("Nexo")
        assertTrue(plugin.isEnabled)
        assertTrue("[INFO]: [Nexo] Enabling Nexo v1.0.0" in log, log.toString())

        server.dispatch(null, "nexo")
        // A bare nexo with no subcommand is expected to be rejected as incomplete.
        assertTrue(log.any { it.startsWith("Unknown or incomplete command") }, log.toString())

        server.join("Steve")
        server.chat("Steve", "hello")
        assertTrue("[Steve <-] <Steve> hello" in log, log.toString())

        server.stop()
        assertFalse(plugin.isEnabled)
    }
}
