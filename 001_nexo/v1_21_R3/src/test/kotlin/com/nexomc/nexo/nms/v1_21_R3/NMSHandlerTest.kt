/*
 * Starts one 1.21.4 host server with a furniture item and a glyph on disk. Through joined players'
 * channels, it checks that this module's handler is chosen and injected. It also checks that glyph
 * placeholders are replaced in chat, signed player chat, titles, the tab header and item names in
 * set-slot packets. The last test polls the bundles sent after a furniture display spawns. All
 * tests share the server and log built in start() and dropped in stop().
 */
package com.nexomc.nexo.nms.v1_21_R3

import com.nexomc.nexo.NexoPlugin
import net.minecraft.core.RegistryAccess
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.FilterMask
import net.minecraft.network.chat.SignedMessageBody
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import java.util.UUID
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.nms.NMSHandlers
import io.papermc.paper.adventure.PaperAdventure
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component as NmsComponent
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.ClientboundTabListPacket
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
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
    fun `at 1_21_4 the core runs this module's handler, injected on join, and a chat glyph reaches every player, an escaped one unescaped`() {
        assertInstanceOf(NMSHandler::class.java, NMSHandlers.handler())

        val names = (server.join("Steve") as CraftPlayer).channel().pipeline().names()
        // The Nexo handler must be the entry right before packet_handler.
        assertEquals(names.indexOf("packet_handler") - 1, names.indexOf("nexo_packet_handler"), names.toString())
        server.join("Notch")
        server.chat("Steve", "hi :smile: \\:smile:")
        // The source string holds one backslash before the second placeholder. Both players must
        // see the glyph for the first placeholder and plain :smile: for the second. The log also
        // keeps lines from earlier tests.
        assertTrue("[Steve <-] <Steve> hi $smile :smile:" in log && "[Notch <-] <Steve> hi $smile :smile:" in log, log.toString())
    }

    @Test
    fun `a signed-only player chat body gets the glyph for its placeholder and its glyph tag`() {
        val channel = (server.join("Listener") as CraftPlayer).channel()
        // A bound chat type built with an empty registry access and a fixed sender name, which is
        // enough to construct the packet.
        val chatType = ChatType.bind(ResourceKey(ResourceLocation.tryParse("chat_type"), ResourceLocation.tryParse("chat")), RegistryAccess.EMPTY, NmsComponent.literal("Steve"))
        // Each packet has a body only and no unsigned content. After the pipeline, the unsigned
        // content must hold the body with its glyph.
        fun sent(body: String) = channel.writeOutbound(ClientboundPlayerChatPacket(UUID.randomUUID(), 0, null, SignedMessageBody.Packed(body), null, FilterMask.PASS_THROUGH, chatType))
            .let { PaperAdventure.plain(channel.readOutbound<ClientboundPlayerChatPacket>().unsignedContent) }

        // A placeholder and a <glyph:smile> tag must both yield the glyph; for example, tag
        // <glyph:smile> becomes tag followed by the glyph.
        assertEquals(listOf("body $smile", "tag $smile"), listOf(sent("body :smile:"), sent("tag <glyph:smile>")))
    }

    @Test
    fun `a title and the tab list header get their glyphs`() {
        val channel = (server.join("Herobrine") as CraftPlayer).channel()

        // Both packets pass through the outbound handlers and come back in the order written.
        channel.writeOutbound(ClientboundSetTitleTextPacket(NmsComponent.literal("Hi :smile:")), ClientboundTabListPacket(NmsComponent.literal(":smile:"), NmsComponent.literal("")))
        assertEquals("Hi $smile", PaperAdventure.plain(channel.readOutbound<ClientboundSetTitleTextPacket>().text))
        assertEquals(smile, PaperAdventure.plain(channel.readOutbound<ClientboundTabListPacket>().header))
    }

    @Test
    fun `an item name in a set-slot packet gets its glyph`() {
        val channel = (server.join("Alex") as CraftPlayer).channel()
        val item = ItemStack(Item(), 1, null).apply { set(DataComponents.ITEM_NAME, NmsComponent.literal("Ruby :smile:")) }

        // The test reads back only the item's ITEM_NAME component.
        channel.writeOutbound(ClientboundContainerSetSlotPacket(0, 0, 36, item))
        val sent = channel.readOutbound<ClientboundContainerSetSlotPacket>()
        assertEquals("Ruby $smile", PlainTextComponentSerializer.plainText().serialize(PaperAdventure.asAdventure(sent.item[DataComponents.ITEM_NAME])))
    }

    @Test
    fun `a furniture placed near a player reaches them with its hitbox, barrier and light packets, unwrapped`() {
        val player = server.join("Builder") as CraftPlayer
        val world = player.world
        val scheduler = Bukkit.getScheduler() as HostScheduler
        scheduler.callSync {
            world.spawn(Location(world, 3.5, 64.0, 3.5), ItemDisplay::class.java) { it.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, "lamp") }
        }

        // One entry per bundle, holding its sub-packets; the loop stops after three entries or
        // after five seconds.
        val sent = mutableListOf<List<Any>>()
        val deadline = System.currentTimeMillis() + 5000
        while (sent.size < 3 && System.currentTimeMillis() < deadline)
            // Packets that are not bundles are discarded, and an empty read sleeps 50 ms.
            scheduler.callSync { player.channel().readOutbound<Any>() }?.let { if (it is ClientboundBundlePacket) sent += it.subPackets().toList() } ?: Thread.sleep(50)
        // The first bundle must spawn exactly one INTERACTION entity.
        assertEquals(EntityType.INTERACTION, sent[0].filterIsInstance<ClientboundAddEntityPacket>().single().entityType)
        // Bundles two and three must each hold one section update with one state; later bundles
        // are not checked.
        val blocks = sent.drop(1).map { it.filterIsInstance<ClientboundSectionBlocksUpdatePacket>().single().states.values.single().toString() }
        // Text from the first '{' on is cut before the ordered comparison with barrier, then
        // light.
        assertEquals(listOf("minecraft:barrier", "minecraft:light"), blocks.map { it.substringBefore('{') }, blocks.toString())
    }

    companion object {
        private val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        private val log = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer
        /**
         * Must only be read after start(). single() throws unless exactly one glyph smile exists
         * with one unicode.
         */
        private val smile get() = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()

        @BeforeAll
        @JvmStatic
        fun start() {
            glyphFile.parentFile.mkdirs()
            File("plugins/Nexo/items").mkdirs()
            // The lamp's barrier, interaction and light match the three bundles the furniture test
            // waits for.
            File("plugins/Nexo/items/lamp.yml").writeText("lamp:\n  material: paper\n  Mechanics:\n    furniture:\n      hitbox: { barriers: [\"0,0,0\"], interactions: [\"0,0,0 1,2\"] }\n      lights: { lights: [\"0,1,0 12\"] }\n")
            glyphFile.writeText("smile:\n  texture: test:glyph/smile\n  placeholders: [\":smile:\"]\n")
            server = HostServer("1.21.4") { log += it }
            // The plugin is loaded from the location NexoPlugin's classes were loaded from.
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            // Removes the whole plugins directory under the working directory.
            File("plugins").deleteRecursively()
        }
    }
}
