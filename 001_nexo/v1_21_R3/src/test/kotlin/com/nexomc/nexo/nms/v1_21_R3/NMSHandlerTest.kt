package com.nexomc.nexo.nms.v1_21_R3

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.nms.NMSHandlers
import io.papermc.paper.adventure.PaperAdventure
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component as NmsComponent
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import org.bukkit.craftbukkit.entity.CraftPlayer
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
    fun `at 1_21_4 the core runs this module's handler, whose packet handler puts glyphs into a player's chat`() {
        assertInstanceOf(NMSHandler::class.java, NMSHandlers.handler())

        server.join("Steve")
        server.chat("Steve", "hi :smile:")
        assertTrue("[Steve <-] <Steve> hi $smile" in log, log.toString())
    }

    @Test
    fun `an item name in a set-slot packet gets its glyph`() {
        val channel = (server.join("Alex") as CraftPlayer).channel()
        val item = ItemStack(Item(), 1, null).apply { set(DataComponents.ITEM_NAME, NmsComponent.literal("Ruby :smile:")) }

        channel.writeOutbound(ClientboundContainerSetSlotPacket(0, 0, 36, item))
        val sent = channel.readOutbound<ClientboundContainerSetSlotPacket>()
        assertEquals("Ruby $smile", PlainTextComponentSerializer.plainText().serialize(PaperAdventure.asAdventure(sent.item[DataComponents.ITEM_NAME])))
    }

    companion object {
        private val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        private val log = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer
        private val smile get() = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()

        @BeforeAll
        @JvmStatic
        fun start() {
            glyphFile.parentFile.mkdirs()
            glyphFile.writeText("smile:\n  texture: test:glyph/smile\n  placeholders: [\":smile:\"]\n")
            server = HostServer("1.21.4") { log += it }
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
