/*
 * Checks, on an embedded 1.21.10 server started once for the class, that this module's handler
 * rewrites glyph placeholders in outgoing packets, honours the netty-inject switch, builds a pack
 * of the right format, makes custom entities and sends furniture hitboxes, lights and previews.
 * The companion writes a glyph file and a furniture file before starting the server and gathers
 * the server's chat lines in a shared log. Most tests write a packet into a player's channel and
 * read back what the outbound handlers made of it, or poll that channel through received until a
 * predicate holds. All tests share one server and world, so each joins its own player and places
 * its furniture at its own spot; the furniture tests pick out their own packets by x.
 */
package com.nexomc.nexo.nms.v1_21_R6

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import net.minecraft.core.RegistryAccess
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.FilterMask
import net.minecraft.network.chat.SignedMessageBody
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import org.junit.jupiter.api.Assertions.assertFalse
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.trident.TridentMechanic
import com.nexomc.nexo.nms.v1_21_R6.furniture.bed.FurnitureBedEntity
import com.nexomc.nexo.nms.v1_21_R6.furniture.seats.FurnitureSeatEntity
import com.nexomc.nexo.nms.v1_21_R6.items.CustomTridentEntity
import net.minecraft.core.Holder
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket
import net.minecraft.network.protocol.game.ClientboundSetScorePacket
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.ClientboundTabListPacket
import net.minecraft.server.dialog.ActionButton
import net.minecraft.server.dialog.CommonButtonData
import net.minecraft.server.dialog.CommonDialogData
import net.minecraft.server.dialog.DialogAction
import net.minecraft.server.dialog.NoticeDialog
import net.minecraft.server.dialog.body.PlainMessage
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.projectile.ThrownTrident
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftTrident
import org.bukkit.entity.ItemDisplay
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.bukkit.persistence.PersistentDataType
import paper.host.HostScheduler
import io.papermc.paper.event.player.PlayerTrackEntityEvent
import io.papermc.paper.event.player.PlayerUntrackEntityEvent
import java.util.Optional
import io.papermc.paper.adventure.PaperAdventure
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component as NmsComponent
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket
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
    fun `at 1_21_10 the core runs this module's handler, whose packet handler puts glyphs into a player's system chat and unescapes an escaped one`() {
        // The core's handler lookup must give this module's class when the server runs 1.21.10.
        assertInstanceOf(NMSHandler::class.java, NMSHandlers.handler())

        // The smile glyph's one character; single fails when there is not exactly one glyph with
        // that id, or when it has other than one unicode.
        val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        // The Kotlin text holds a backslash before the second placeholder, so the log must show
        // the first turned into the glyph and the second left as plain :smile: with its backslash
        // gone.
        server.join("Steve").sendMessage(Component.text("hi :smile: \\:smile:"))
        assertTrue("[Steve <-] hi $smile :smile:" in log, log.toString())
    }

    @Test
    fun `a signed-only player chat body gets the glyph for its placeholder and its glyph tag`() {
        val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        // writeOutbound runs the packet through the pipeline's outbound handlers, and readOutbound
        // returns what came out at the far end.
        val channel = (server.join("Listener") as CraftPlayer).channel()
        val chatType = ChatType.bind(ResourceKey(ResourceLocation.tryParse("chat_type"), ResourceLocation.tryParse("chat")), RegistryAccess.EMPTY, NmsComponent.literal("Steve"))
        // The packet carries only a signed body, with null unsigned content, so the assertion
        // reads text the handler itself put into unsignedContent.
        fun sent(body: String) = channel.writeOutbound(ClientboundPlayerChatPacket(UUID.randomUUID(), 0, null, SignedMessageBody.Packed(body), null, FilterMask.PASS_THROUGH, chatType))
            .let { plain(channel.readOutbound<ClientboundPlayerChatPacket>().unsignedContent) }

        // Both a colon placeholder and a glyph tag must end as the same glyph character.
        assertEquals(listOf("body $smile", "tag $smile"), listOf(sent("body :smile:"), sent("tag <glyph:smile>")))
    }

    @Test
    fun `with disable_netty_inject no packet handler goes into a joining player's connection`() {
        // Set before the join, so this player's connection is set up with injection off; the
        // finally restores it for later players on the shared server.
        Settings.onDiskSettings.set("Plugin.disable_netty_inject", true)
        try {
            val player = server.join("Untouched") as CraftPlayer
            // The pipeline's own names are the failure message, so a stray handler shows up there.
            assertFalse("nexo_packet_handler" in player.channel().pipeline().names(), player.channel().pipeline().names().toString())
            player.sendMessage(Component.text("hi :smile:"))
            // The placeholder reaches the player as written, since nothing rewrites it.
            assertTrue("[Untouched <-] hi :smile:" in log, log.toString())
        } finally {
            Settings.onDiskSettings.set("Plugin.disable_netty_inject", false)
        }
    }

    @Test
    fun `the pack built at 1_21_10 declares pack format 69`() {
        // Blocks until the pack build finishes; get throws after 30 seconds, and !! throws when no
        // build was ever started.
        NexoPlugin.instance().packGenerator().packGenFuture!!.get(30, TimeUnit.SECONDS)
        val meta = ZipFile("plugins/Nexo/pack/pack.zip").use { it.getInputStream(it.getEntry("pack.mcmeta")).reader().readText() }
        // The regex allows spaces around the colon, and \b keeps a value such as 690 from
        // matching.
        assertTrue(Regex("\"pack_format\"\\s*:\\s*69\\b") in meta, meta)
    }

    @Test
    fun `an item name in a set-slot packet gets its glyph, as does the carried item of a set-content packet`() {
        val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        val channel = (server.join("Alex") as CraftPlayer).channel()
        // Each call makes a new stack, so the second packet gets an item not yet rewritten by the
        // first.
        fun item() = ItemStack(Item(), 1, null).apply { set(DataComponents.ITEM_NAME, NmsComponent.literal("Ruby :smile:")) }
        fun name(item: ItemStack) = PlainTextComponentSerializer.plainText().serialize(PaperAdventure.asAdventure(item[DataComponents.ITEM_NAME]))

        // Container 0, state 0, slot 36; only the item's name is asserted.
        channel.writeOutbound(ClientboundContainerSetSlotPacket(0, 0, 36, item()))
        assertEquals("Ruby $smile", name(channel.readOutbound<ClientboundContainerSetSlotPacket>().item))
        // An empty slot list, so only the carried item can hold the name.
        channel.writeOutbound(ClientboundContainerSetContentPacket(0, 0, listOf(), item()))
        assertEquals("Ruby $smile", name(channel.readOutbound<ClientboundContainerSetContentPacket>().carriedItem))
    }

    @Test
    fun `a title, the tab list and a scoreboard line get their glyph`() {
        val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        val channel = (server.join("Viewer") as CraftPlayer).channel()
        // Writes a packet and reads back the result as the same type T.
        fun <T : Any> sent(packet: T): T = channel.writeOutbound(packet).let { channel.readOutbound() }

        assertEquals("Title $smile", plain(sent(ClientboundSetTitleTextPacket(NmsComponent.literal("Title :smile:"))).text))
        assertEquals("Tab $smile", plain(sent(ClientboundTabListPacket(NmsComponent.literal("Tab :smile:"), NmsComponent.literal(""))).header))
        // Owner Viewer, objective board, score 1, a display text and no number format;
        // display.get() throws when the handler leaves it empty.
        assertEquals("Line $smile", plain(sent(ClientboundSetScorePacket("Viewer", "board", 1, Optional.of(NmsComponent.literal("Line :smile:")), Optional.empty())).display.get()))
    }

    @Test
    fun `a dialog's title, body and button get their glyph`() {
        val smile = NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes.single()
        val channel = (server.join("Reader") as CraftPlayer).channel()
        // A dialog whose title and one plain-message body of width 200 each hold the placeholder,
        // with no inputs.
        val common = CommonDialogData(NmsComponent.literal("Rules :smile:"), Optional.empty(), true, false, DialogAction.CLOSE, listOf(PlainMessage(NmsComponent.literal("Be kind :smile:"), 200)), listOf())
        val button = ActionButton(CommonButtonData(NmsComponent.literal("OK :smile:"), Optional.empty(), 150), Optional.empty())

        channel.writeOutbound(ClientboundShowDialogPacket(Holder.direct(NoticeDialog(common, button))))
        // The dialog is held directly, so value() gives the dialog as the handler sent it.
        val dialog = channel.readOutbound<ClientboundShowDialogPacket>().dialog().value() as NoticeDialog
        assertEquals(listOf("Rules $smile", "Be kind $smile", "OK $smile"), listOf(plain(dialog.common().title()), plain((dialog.common().body().single() as PlainMessage).contents()), plain(dialog.action().button().label())))
    }

    @Test
    fun `the custom entity handler makes bed, seat and trident entities in the furniture's world`() {
        val handler = NMSHandlers.handler().customEntityHandler()
        val display = place(5, 64, 5)
        val mechanic = NexoFurniture.furnitureMechanic(display)!!
        val world = (display.world as CraftWorld).handle

        // The chair's bed entry and its one seat come from the furniture file the companion
        // writes.
        val bed = handler.createBedEntity(display, mechanic, mechanic.bed!!) as FurnitureBedEntity
        val seat = handler.createSeatEntity(display, mechanic, mechanic.seats.single()) as FurnitureSeatEntity
        val trident = ThrownTrident(world).apply { setPos(5.0, 70.0, 5.0) }
        // The factory only satisfies the mechanic's constructor; its parse gives null.
        val tridentMechanic = TridentMechanic(object : MechanicFactory("trident") { override fun parse(section: ConfigurationSection) = null }, YamlConfiguration().createSection("spear.Mechanics.trident"))
        val tridentDisplay = handler.createTridentEntity(CraftTrident(trident), tridentMechanic) as CustomTridentEntity
        bed.spawn(display.location)
        seat.spawn()
        tridentDisplay.spawn(display.location)
        // After one tick the trident display sits at the trident's y of 70, not at the 64 of the
        // location it spawned at.
        tridentDisplay.tick()

        // Each id must resolve in the world to the very same object, so all three entities were
        // added to it.
        assertEquals(listOf(bed, seat, tridentDisplay), listOf(bed.id, seat.id, tridentDisplay.id).map(world::getEntity))
        // The seat carries the furniture key with the chair's id.
        assertEquals("chair", seat.bukkitEntity.persistentDataContainer.get(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING))
        assertEquals(70.0, tridentDisplay.y)
    }

    @Test
    fun `a furniture near a player reaches them with its barrier, interaction and light blocks, which go with it`() {
        val player = server.join("Sitter") as CraftPlayer
        val display = place(8, 64, 8)

        // A joining player is sent the other furniture of the world as well: this one's packets start with its hitbox entity.
        val ours = { sent: List<Any> -> sent.dropWhile { !(it is ClientboundAddEntityPacket && it.x() == 8.5) } }
        // Polls until this furniture's updates hold both a barrier and a light; the first of its
        // packets is then its hitbox entity.
        val interaction = ours(received(player) { blocks(ours(it)).values.containsAll(listOf("minecraft:barrier", "minecraft:light")) }).first() as ClientboundAddEntityPacket
        assertEquals(EntityType.INTERACTION, interaction.entityType())
        (Bukkit.getScheduler() as HostScheduler).callSync { NexoFurniture.remove(display) }
        // After removal the player must get air where the blocks were and a removal of that hitbox
        // entity's id.
        received(player) { "minecraft:air" in blocks(it).values && it.any { packet -> packet is ClientboundRemoveEntitiesPacket && interaction.id() in packet.entityIds() } }
    }

    @Test
    fun `a player who stops tracking a furniture loses its hitbox entity, and gets it all again on tracking it anew`() {
        val player = server.join("Walker") as CraftPlayer
        val display = place(20, 64, 20)
        val scheduler = Bukkit.getScheduler() as HostScheduler
        // place(20, ...) puts the display at x 20.5, where its hitbox entity also starts.
        val ours = { sent: List<Any> -> sent.dropWhile { !(it is ClientboundAddEntityPacket && it.x() == 20.5) } }
        val whole = { sent: List<Any> -> blocks(ours(sent)).values.containsAll(listOf("minecraft:barrier", "minecraft:light")) }
        val interaction = ours(received(player, whole)).first() as ClientboundAddEntityPacket

        // The untrack event is fired on the main thread, as the server would fire it.
        scheduler.callSync { PlayerUntrackEntityEvent(player, display).callEvent() }
        received(player) { it.any { packet -> packet is ClientboundRemoveEntitiesPacket && interaction.id() in packet.entityIds() } }
        scheduler.callSync { PlayerTrackEntityEvent(player, display).callEvent() }
        // On tracking again the whole furniture is sent anew, and the hitbox entity keeps its old
        // id.
        assertEquals(interaction.id(), (ours(received(player, whole)).first() as ClientboundAddEntityPacket).id())
    }

    @Test
    fun `a reload that moves a furniture's barrier and light clears the old blocks for a player and shows the new`() {
        val player = server.join("Reloader") as CraftPlayer
        // The lamp's barrier is at offset 0,0,2 and its light at 2,1,0, level 12.
        place(30, 64, 30, "lamp")
        // Block updates within four blocks of the lamp on x and z; the key list is split into x, y
        // and z as a list's components.
        val near = { sent: List<Any> -> blocks(sent).filterKeys { (x, _, z) -> x in 26..34 && z in 26..34 } }
        val before = near(received(player) { near(it).values.containsAll(listOf("minecraft:barrier", "minecraft:light")) })
        // single fails unless exactly one barrier and one light lie in that window.
        val (barrier, light) = listOf("minecraft:barrier", "minecraft:light").map { id -> before.filterValues { it == id }.keys.single() }

        // The quoted text matches only the lamp's entries, moving its barrier to 0,0,3 and its
        // light to 3,1,0 with the level kept at 12.
        furnitureFile.writeText(furnitureFile.readText().replace("\"0,0,2\"", "\"0,0,3\"").replace("\"2,1,0 12\"", "\"3,1,0 12\""))
        server.dispatch(null, "nexo reload")
        // Waits until both old spots read air and the window holds four spots: the two cleared and
        // the two new.
        val after = near(received(player) { sent -> near(sent).let { it[barrier] == "minecraft:air" && it[light] == "minecraft:air" && it.size == 4 } })
        // The two spots other than the old ones must be the new barrier and light.
        assertEquals(setOf("minecraft:barrier", "minecraft:light"), after.filterKeys { it != barrier && it != light }.values.toSet())
    }

    @Test
    fun `sneaking with a furniture in hand shows the player its preview display, sneaking again removes it`() {
        val player = server.join("Placer") as CraftPlayer
        // Each call fires a sneak-start event on the main thread; the preview is toggled by sneak
        // starts alone.
        val sneak = { (Bukkit.getScheduler() as HostScheduler).callSync { PlayerToggleSneakEvent(player, true).callEvent() } }
        (Bukkit.getScheduler() as HostScheduler).callSync {
            player.world.getBlockAt(0, 63, 0).type = Material.STONE
            // Pitch 90 looks straight down at the stone below, so the preview lands on its top
            // face at 0.5, 64, 0.5.
            player.setLocation(Location(player.world, 0.5, 64.0, 0.5, 0f, 90f))
            player.inventory.setItem(0, NexoItems.itemFromId("chair")!!.build())
        }

        sneak()
        // single fails unless exactly one item display was added.
        val preview = received(player) { it.any { packet -> packet is ClientboundAddEntityPacket && packet.entityType() == EntityType.ITEM_DISPLAY } }
            .filterIsInstance<ClientboundAddEntityPacket>().single { it.entityType() == EntityType.ITEM_DISPLAY }
        assertEquals(listOf(0.5, 64.0, 0.5), listOf(preview.x(), preview.y(), preview.z()))
        Thread.sleep(200)
        sneak()
        // The second sneak must remove the very display the first one added.
        received(player) { it.any { packet -> packet is ClientboundRemoveEntitiesPacket && preview.id() in packet.entityIds() } }
    }

    /** What [player] receives, bundles opened, until [enough] holds of it; fails after 5 seconds without. */
    private fun received(player: CraftPlayer, enough: (List<Any>) -> Boolean): List<Any> {
        val sent = mutableListOf<Any>()
        val deadline = System.currentTimeMillis() + 5000
        // Reads one packet per turn on the main thread; an empty channel gives null and a 50 ms
        // pause. A packet read here is gone from the channel, so the next call sees only what came
        // after.
        while (!enough(sent) && System.currentTimeMillis() < deadline)
            (Bukkit.getScheduler() as HostScheduler).callSync { player.channel().readOutbound<Any>() }
                ?.let { sent.addAll(if (it is ClientboundBundlePacket) it.subPackets().toList() else listOf(it)) } ?: Thread.sleep(50)
        // Reached also when the deadline passes, so a wait that never holds fails here, listing
        // what was received.
        assertTrue(enough(sent), sent.toString())
        return sent
    }

    /**
     * Spawns an item display at the block's center in the first world on the main thread; the key
     * is set in the spawn callback, before the entity is added.
     */
    private fun place(x: Int, y: Int, z: Int, id: String = "chair"): ItemDisplay = (Bukkit.getScheduler() as HostScheduler).callSync {
        val world = Bukkit.getWorlds()[0]
        world.spawn(Location(world, x + 0.5, y.toDouble(), z + 0.5), ItemDisplay::class.java) {
            it.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, id)
        }
    }

    /** The block each section update in [sent] sets, by its x, y, z; the last update of a block wins. */
    private fun blocks(sent: List<Any>): Map<List<Int>, String> = buildMap {
        // runUpdates gives each position and state in a section update; list keys compare by
        // value, so a later put replaces an earlier one.
        sent.filterIsInstance<ClientboundSectionBlocksUpdatePacket>().forEach { it.runUpdates { pos, state -> put(listOf(pos.x(), pos.y(), pos.z()), state.block.id()) } }
    }

    /**
     * Turns a game component into its plain text by way of Adventure.
     */
    private fun plain(text: NmsComponent) = PlainTextComponentSerializer.plainText().serialize(PaperAdventure.asAdventure(text))

    companion object {
        private val furnitureFile = File("plugins/Nexo/items/test_furniture.yml")
        private val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        // Written by the server's line callback and read by the tests; a copy-on-write list can be
        // read while lines are added.
        private val log = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            glyphFile.parentFile.mkdirs()
            // One glyph, smile, with a texture and the placeholder :smile:.
            glyphFile.writeText("smile:\n  texture: test:glyph/smile\n  placeholders: [\":smile:\"]\n")
            furnitureFile.parentFile.mkdirs()
            // The chair has a barrier, an interaction, a light, a seat, a bed and preview
            // placement; the lamp has only a barrier and a light, which the reload test moves.
            furnitureFile.writeText(
                """
                chair:
                  material: paper
                  Mechanics:
                    furniture:
                      hitbox:
                        barriers: ["0,0,0"]
                        interactions: ["0,1,0 1,1"]
                      lights:
                        lights: ["1,1,0 12"]
                      seats: ["0,0.5,0"]
                      preview_placement: true
                      bed: {}
                lamp:
                  material: paper
                  Mechanics:
                    furniture:
                      hitbox:
                        barriers: ["0,0,2"]
                      lights:
                        lights: ["2,1,0 12"]
                """.trimIndent()
            )
            server = HostServer("1.21.10") { log += it }
            // The plug-in is loaded from wherever NexoPlugin's own classes were loaded from.
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            // Deletes the files the test wrote and all the server generated under plugins, the
            // pack included.
            File("plugins").deleteRecursively()
        }
    }
}
