/*
 * Starts one 1.20.4 host server with a furniture item and a glyph written to disk. Through joined
 * players' channels, it checks that this module's packet handling puts glyphs into chat, titles
 * and tab headers, and that furniture and preview entities are sent. Every test shares the server,
 * the log and the plugins directory, from start() to stop(). Packets a test writes itself are read
 * straight back, while packets the server sends on its own are polled with received().
 */
package com.nexomc.nexo.nms.v1_20_R3

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.nms.NMSHandlers
import io.papermc.paper.adventure.PaperAdventure
import net.minecraft.network.chat.IChatBaseComponent
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import net.minecraft.network.protocol.game.PacketPlayOutMultiBlockChange
import net.minecraft.network.protocol.game.PacketPlayOutPlayerListHeaderFooter
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity
import net.minecraft.world.entity.EntityTypes
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.event.player.PlayerToggleSneakEvent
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
    fun `at 1_20_4 the core runs this module's handler, injected on join, and a chat glyph reaches every player`() {
        assertInstanceOf(NMSHandler::class.java, NMSHandlers.handler())

        val names = (server.join("Steve") as CraftPlayer).channel().pipeline().names()
        // nexo_packet_handler must sit right before packet_handler: at indexes 4 and 5, 5 − 1
        // equals 4.
        assertEquals(names.indexOf("packet_handler") - 1, names.indexOf("nexo_packet_handler"), names.toString())
        server.join("Alex")
        server.chat("Steve", "hello :smile:")
        // Both players must get a log line with the glyph's one unicode character. The log is
        // never cleared, so lines from earlier tests count too.
        assertTrue("[Steve <-] <Steve> hello $smile" in log && "[Alex <-] <Steve> hello $smile" in log, log.toString())
    }

    @Test
    fun `a title and the tab list header get their glyphs`() {
        val channel = (server.join("Notch") as CraftPlayer).channel()

        // Both packets pass through the outbound handlers and come back in the order written, so
        // the title is read first.
        channel.writeOutbound(ClientboundSetTitleTextPacket(IChatBaseComponent.b("Hi :smile:")), PacketPlayOutPlayerListHeaderFooter(IChatBaseComponent.b(":smile:"), IChatBaseComponent.b("")))
        assertEquals("Hi $smile", PaperAdventure.plain(channel.readOutbound<ClientboundSetTitleTextPacket>().a()))
        assertEquals(smile, PaperAdventure.plain(channel.readOutbound<PacketPlayOutPlayerListHeaderFooter>().a))
    }

    @Test
    fun `a furniture placed near a player reaches them with its hitbox, barrier and light packets, unwrapped`() {
        val player = server.join("Builder") as CraftPlayer
        val world = player.world
        // The display is tagged with the furniture key and the id lamp, which start() defines.
        scheduler.callSync {
            world.spawn(Location(world, 3.5, 64.0, 3.5), ItemDisplay::class.java) { it.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, "lamp") }
        }

        // Collects packets until two multi-block changes, barrier then light, have arrived.
        val sent = received(player) { it.count { packet -> packet is PacketPlayOutMultiBlockChange } == 2 }
        assertEquals(EntityTypes.ac, sent.filterIsInstance<PacketPlayOutSpawnEntity>().first().h)
        val blocks = sent.filterIsInstance<PacketPlayOutMultiBlockChange>().map { it.b.values.single().id }
        // Text from the first '[' on is cut, so state properties don't affect the comparison; an
        // id without '[' stays whole.
        assertEquals(listOf("minecraft:barrier", "minecraft:light"), blocks.map { it.substringBefore('[') }, blocks.toString())
    }

    @Test
    fun `sneaking with a furniture in hand shows the player its preview display, sneaking again removes it`() {
        val player = server.join("Placer") as CraftPlayer
        // Runs as one server-side step: a stone floor, the player on it looking straight down at
        // pitch 90, the lamp in slot 0, then a sneak event.
        scheduler.callSync {
            player.world.getBlockAt(0, 63, 0).type = Material.STONE
            player.setLocation(Location(player.world, 0.5, 64.0, 0.5, 0f, 90f))
            player.inventory.setItem(0, NexoItems.itemFromId("lamp")!!.build())
            PlayerToggleSneakEvent(player, true).callEvent()
        }
        val preview = received(player) { it.any { packet -> packet is PacketPlayOutSpawnEntity && packet.h == EntityTypes.ae } }
            .filterIsInstance<PacketPlayOutSpawnEntity>().single { it.h == EntityTypes.ae }
        // The preview must stand on the stone at the player's feet, 0.5, 64, 0.5, with c, d and e
        // taken as x, y, z.
        assertEquals(Location(player.world, 0.5, 64.0, 0.5), Location(player.world, preview.c, preview.d, preview.e))

        Thread.sleep(200)
        scheduler.callSync { PlayerToggleSneakEvent(player, true).callEvent() }
        // The second sneak event also passes true. The test passes once a destroy packet lists the
        // preview's a value.
        received(player) { it.any { packet -> packet is PacketPlayOutEntityDestroy && preview.a in packet.a } }
    }

    /** What [player] receives, bundles opened, until [enough] holds of it; fails after 5 seconds without. */
    private fun received(player: CraftPlayer, enough: (List<Any>) -> Boolean): List<Any> {
        val sent = mutableListOf<Any>()
        val deadline = System.currentTimeMillis() + 5000
        while (!enough(sent) && System.currentTimeMillis() < deadline)
            // Each call reads at most one packet. A null read means none is queued, so the loop
            // sleeps 50 ms, giving about 100 idle polls in five seconds. Bundles are replaced by
            // their contents.
            scheduler.callSync { player.channel().readOutbound<Any>() }?.let { sent.addAll(if (it is ClientboundBundlePacket) it.a.toList() else listOf(it)) } ?: Thread.sleep(50)
        assertTrue(enough(sent), sent.toString())
        return sent
    }

    companion object {
        private val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        private val log = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer
        private val scheduler get() = Bukkit.getScheduler() as HostScheduler
        /**
         * A getter that works only after start(). single() throws unless exactly one glyph has the
         * id smile and it has exactly one unicode.
         */
        private val smile get() = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()

        @BeforeAll
        @JvmStatic
        fun start() {
            // The files must exist before server.start, and their paths are relative to the
            // working directory.
            glyphFile.parentFile.mkdirs()
            File("plugins/Nexo/items").mkdirs()
            File("plugins/Nexo/items/lamp.yml").writeText("lamp:\n  material: paper\n  Mechanics:\n    furniture:\n      hitbox: { barriers: [\"0,0,0\"], interactions: [\"0,0,0 1,2\"] }\n      lights: { lights: [\"0,1,0 12\"] }\n      preview_placement: true\n")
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
