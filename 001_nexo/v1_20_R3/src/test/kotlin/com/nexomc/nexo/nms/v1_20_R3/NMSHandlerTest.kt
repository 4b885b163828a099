package com.nexomc.nexo.nms.v1_20_R3

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.nms.NMSHandlers
import io.papermc.paper.adventure.PaperAdventure
import net.kyori.adventure.text.Component
import net.minecraft.network.chat.IChatBaseComponent
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.PacketPlayOutPlayerListHeaderFooter
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class NMSHandlerTest {

    @Test
    fun `at 1_20_4 the core runs this module's handler, whose packet handler sits before the connection and puts glyphs into system chat`() {
        assertInstanceOf(NMSHandler::class.java, NMSHandlers.handler())

        val player = server.join("Steve") as CraftPlayer
        val names = player.channel().pipeline().names()
        assertEquals(names.indexOf("packet_handler") - 1, names.indexOf("nexo_packet_handler"), names.toString())

        val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        player.sendMessage(Component.text("hi :smile:"))
        assertTrue("[Steve <-] hi $smile" in log, log.toString())
    }

    @Test
    fun `a title and the tab list header get their glyphs`() {
        val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        val channel = (server.join("Alex") as CraftPlayer).channel()

        channel.writeOutbound(ClientboundSetTitleTextPacket(IChatBaseComponent.b("Hi :smile:")), PacketPlayOutPlayerListHeaderFooter(IChatBaseComponent.b(":smile:"), IChatBaseComponent.b("")))
        assertEquals("Hi $smile", PaperAdventure.plain(channel.readOutbound<ClientboundSetTitleTextPacket>().a()))
        assertEquals(smile, PaperAdventure.plain(channel.readOutbound<PacketPlayOutPlayerListHeaderFooter>().a))
    }

    companion object {
        private val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        private val log = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            glyphFile.parentFile.mkdirs()
            glyphFile.writeText("smile:\n  texture: test:glyph/smile\n  placeholders: [\":smile:\"]\n")
            server = HostServer("1.20.4") { log += it }
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            File("plugins").deleteRecursively()
        }
    }
}
