package com.nexomc.nexo.compatibilities

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags
import com.sk89q.worldguard.WorldGuard
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class WorldGuardFlagsTest {

    @Test
    fun `with WorldGuard on the server the seven furniture flags are registered with it on load`() {
        val flags = NexoWorldguardFlags.furnitureFlags()

        assertEquals(7, flags.size)
        flags.forEach { assertSame(it, WorldGuard.getInstance().flagRegistry.get(it.name)) }
    }

    companion object {
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            server = HostServer("1.21.10") {}
            server.start(File(WorldGuardFlagsTest::class.java.getResource("/standins/WorldGuard")!!.toURI()),
                File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() = server.stop()
    }
}
