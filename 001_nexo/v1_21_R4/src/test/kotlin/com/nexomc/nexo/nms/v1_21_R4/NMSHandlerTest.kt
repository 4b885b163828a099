package com.nexomc.nexo.nms.v1_21_R4

import com.nexomc.nexo.nms.NMSHandlers
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import paper.host.HostServer

class NMSHandlerTest {

    @Test
    fun `on a 1_21_5 server the handler is this module's and its packet handler sits before the connection`() {
        val server = HostServer("1.21.5") {}
        try {
            val handler = NMSHandlers.handler()
            assertTrue(handler is NMSHandler, handler.javaClass.name)

            val player = server.join("Steve") as CraftPlayer
            handler.packetHandler().inject(player)
            val names = player.channel().pipeline().names()
            assertEquals(names.indexOf("packet_handler") - 1, names.indexOf("nexo_packet_handler"), names.toString())
        } finally {
            server.stop()
        }
    }
}
