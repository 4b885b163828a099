package com.nexomc.nexo.nms.v1_21_R1

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.nms.NMSHandlers
import net.kyori.adventure.text.Component
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class NMSHandlerTest {

    @Test
    fun `at 1_21_1 the joined player's channel holds this module's packet handler, which puts glyphs into system chat`() {
        val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        glyphFile.parentFile.mkdirs()
        glyphFile.writeText("smile:\n  texture: test:glyph/smile\n  placeholders: [\":smile:\"]\n")
        val log = CopyOnWriteArrayList<String>()
        val server = HostServer("1.21.1") { log += it }
        try {
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
            assertInstanceOf(NMSHandler::class.java, NMSHandlers.handler())

            val player = server.join("Steve") as CraftPlayer
            val names = player.channel().pipeline().names()
            assertEquals(names.indexOf("packet_handler") - 1, names.indexOf("nexo_packet_handler"), names.toString())

            val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
            player.sendMessage(Component.text("hi :smile:"))
            assertTrue("[Steve <-] hi $smile" in log, log.toString())
        } finally {
            server.stop()
            File("plugins").deleteRecursively()
        }
    }
}
