/*
 * Starts one 1.21.3 host server with a glyph and a furniture item written under plugins/Nexo.
 * Using joined players, it checks that this module's handler is selected and sits in each new
 * pipeline. It also checks that chat, titles and tab headers carry glyphs, and that a spawned
 * furniture display sends its bundles. The server and log live from start() to stop(), so state
 * from one test remains visible in the next. plain() renders a vanilla component as plain text by
 * way of Adventure.
 */
package com.nexomc.nexo.nms.v1_21_R2

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.nms.NMSHandlers
import io.papermc.paper.adventure.PaperAdventure
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import net.minecraft.network.chat.Component as NmsComponent
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.ClientboundTabListPacket
import net.minecraft.world.entity.EntityType
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostScheduler
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class NMSHandlerTest {

    @Test
    fun `at 1_21_3 the core runs this module's handler, whose packet handler sits before a joined player's connection`() {
        assertInstanceOf(NMSHandler::class.java, NMSHandlers.handler())

        val names = (server.join("Steve") as CraftPlayer).channel().pipeline().names()
        // The expected index is packet_handler's minus one, so nexo_packet_handler must come
        // directly before it.
        assertEquals(names.indexOf("packet_handler") - 1, names.indexOf("nexo_packet_handler"), names.toString())
    }

    @Test
    fun `a chat line with a glyph placeholder reaches every player with the glyph, an escaped one stays a placeholder`() {
        server.join("Alex")
        server.join("Bob")
        // The second placeholder is written with a single leading backslash in the actual string,
        // which escapes it.
        server.chat("Alex", "hello :smile: \\:smile:")
        // Each receiving player must see the first placeholder as the glyph and the escaped one as
        // :smile:, without the backslash.
        assertTrue("[Alex <-] <Alex> hello $smile :smile:" in log, log.toString())
        assertTrue("[Bob <-] <Alex> hello $smile :smile:" in log, log.toString())
    }

    @Test
    fun `a title and the tab list header get their glyphs`() {
        val channel = (server.join("Carl") as CraftPlayer).channel()

        // The outbound handlers see both packets, and readOutbound hands them back in the order
        // written.
        channel.writeOutbound(ClientboundSetTitleTextPacket(NmsComponent.literal("Hi :smile:")), ClientboundTabListPacket(NmsComponent.literal(":smile:"), NmsComponent.literal("")))
        assertEquals("Hi $smile", plain(channel.readOutbound<ClientboundSetTitleTextPacket>().text))
        // The header was only the placeholder, so it must render as the glyph alone.
        assertEquals(smile, plain(channel.readOutbound<ClientboundTabListPacket>().header))
    }

    @Test
    fun `a furniture placed near a player reaches them with its hitbox, barrier and light packets, unwrapped`() {
        val player = server.join("Builder") as CraftPlayer
        val world = player.world
        val scheduler = Bukkit.getScheduler() as HostScheduler
        scheduler.callSync {
            world.spawn(Location(world, 3.5, 64.0, 3.5), ItemDisplay::class.java) { it.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, "lamp") }
        }

        // Holds one list per received bundle; the loop ends at three lists or after five seconds.
        val sent = mutableListOf<List<Any>>()
        val deadline = System.currentTimeMillis() + 5000
        while (sent.size < 3 && System.currentTimeMillis() < deadline)
            // Packets other than bundles are consumed and discarded. When nothing is queued, the
            // loop waits 50 ms.
            scheduler.callSync { player.channel().readOutbound<Any>() }?.let { if (it is ClientboundBundlePacket) sent += it.subPackets().toList() } ?: Thread.sleep(50)
        assertEquals(EntityType.INTERACTION, sent[0].filterIsInstance<ClientboundAddEntityPacket>().single().entityType)
        // The second and third bundles must each contain a single section update with a single
        // state; further bundles are not examined.
        val blocks = sent.drop(1).map { it.filterIsInstance<ClientboundSectionBlocksUpdatePacket>().single().states.values.single().toString() }
        // Everything from the first '{' on is dropped, and the results must read barrier, then
        // light.
        assertEquals(listOf("minecraft:barrier", "minecraft:light"), blocks.map { it.substringBefore('{') }, blocks.toString())
    }

    companion object {
        private val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        private val log = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer
        private val smile get() = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        private fun plain(component: NmsComponent) = PlainTextComponentSerializer.plainText().serialize(PaperAdventure.asAdventure(component))

        @BeforeAll
        @JvmStatic
        fun start() {
            glyphFile.parentFile.mkdirs()
            File("plugins/Nexo/items").mkdirs()
            // The lamp's barrier, interaction and light line up with the three bundles awaited by
            // the furniture test.
            File("plugins/Nexo/items/lamp.yml").writeText("lamp:\n  material: paper\n  Mechanics:\n    furniture:\n      hitbox: { barriers: [\"0,0,0\"], interactions: [\"0,0,0 1,2\"] }\n      lights: { lights: [\"0,1,0 12\"] }\n")
            glyphFile.writeText("smile:\n  texture: test:glyph/smile\n  placeholders: [\":smile:\"]\n")
            server = HostServer("1.21.3") { log += it }
            // Loads the plugin from the code source of NexoPlugin, whether that is a jar or a
            // class directory.
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            // Removes plugins recursively, including anything the server created there.
            File("plugins").deleteRecursively()
        }
    }
}
