/*
 * Checks how NMSHandlers picks a version-specific module: versionFor maps a Minecraft version
 * string to a module name or null, and handler() returns EmptyNMSHandler when no module can be
 * loaded for the host server's version.
 */
package com.nexomc.nexo.nms

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import paper.host.HostServer

class NMSHandlersTest {

    @Test
    fun `each Minecraft version maps to its module, others to none`() {
        // The null cases cover a version below the mapped range, one inside it and one above it;
        // each version string is passed as the assertion message, so a failure names the version.
        mapOf(
            "1.20.4" to "v1_20_R3", "1.20.5" to "v1_20_R4", "1.20.6" to "v1_20_R4",
            "1.21" to "v1_21_R1", "1.21.1" to "v1_21_R1", "1.21.3" to "v1_21_R2", "1.21.4" to "v1_21_R3",
            "1.21.5" to "v1_21_R4", "1.21.9" to "v1_21_R6", "1.21.10" to "v1_21_R6",
            "1.20.2" to null, "1.21.7" to null, "1.21.11" to null,
        ).forEach { (minecraft, module) -> assertEquals(module, NMSHandlers.versionFor(minecraft), minecraft) }
    }

    @Test
    fun `without the version module on the class path the handler is the empty one`() {
        val server = HostServer("1.21.4") {}
        // The try/finally stops the host server even when the assertion fails, so later tests
        // start without it.
        try {
            assertTrue(NMSHandlers.handler() is EmptyNMSHandler)
        } finally {
            server.stop()
        }
    }
}
