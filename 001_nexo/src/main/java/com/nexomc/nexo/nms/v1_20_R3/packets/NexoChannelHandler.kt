/*
 * Sits in one player's Netty pipeline and rewrites packets as they pass: write and channelRead
 * hand each Packet to transformPacket, which finds a transformer by the packet's exact class and
 * forwards its result, the original, or nothing when the result is null. Text-bearing packets are
 * rebuilt with their components run through transformGlyphs, and chat packets also through
 * unescapeGlyphs. Furniture wrapper packets are unwrapped to the packet they carry. Chunk load,
 * chunk unload and block-change packets schedule delayed resends of barrier hitboxes and lights
 * through the furniture packet manager. Bundles are transformed entry by entry through the same
 * map, and wood and stone sounds can be swapped.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.furniture.BlockLocation
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundEntityHitboxPacket
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundFurnitureBasePacket
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundRemoveBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundRemoveFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundSendBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundSendFurnitureLightsPacket
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.blocksounds.BlockSounds
import com.nexomc.nexo.utils.deserialize
import com.nexomc.nexo.utils.printOnFailure
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import io.papermc.paper.adventure.AdventureComponent
import io.papermc.paper.adventure.PaperAdventure
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import java.util.Locale
import java.util.Optional
import java.util.UUID
import kotlin.jvm.optionals.getOrNull
import net.kyori.adventure.text.Component
import net.minecraft.core.Holder
import net.minecraft.network.chat.IChatBaseComponent
import net.minecraft.network.chat.IChatMutableComponent
import net.minecraft.network.chat.contents.LiteralContents
import net.minecraft.network.chat.contents.TranslatableContents
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket
import net.minecraft.network.protocol.game.ClientboundServerDataPacket
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket
import net.minecraft.network.protocol.game.PacketListenerPlayOut
import net.minecraft.network.protocol.game.PacketPlayOutBlockChange
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutMultiBlockChange
import net.minecraft.network.protocol.game.PacketPlayOutNamedSoundEffect
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow
import net.minecraft.network.protocol.game.PacketPlayOutPlayerListHeaderFooter
import net.minecraft.network.protocol.game.PacketPlayOutScoreboardScore
import net.minecraft.network.protocol.game.PacketPlayOutUnloadChunk
import net.minecraft.network.syncher.DataWatcher
import net.minecraft.network.syncher.DataWatcherRegistry
import net.minecraft.network.syncher.DataWatcherSerializer
import net.minecraft.resources.MinecraftKey
import net.minecraft.sounds.SoundEffect
import net.minecraft.world.level.ChunkCoordIntPair
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.util.Vector

/**
 * Each instance is bound to one player, whose world is used for chunk and hitbox checks and who is
 * the only recipient of resends from handleChunkUpdate.
 */
@Suppress("unused")
class NexoChannelHandler(private val player: Player) : ChannelDuplexHandler() {

    /**
     * Maps an exact packet class to a function that returns a replacement packet, the same packet,
     * or null to drop it. Lookup uses packet.javaClass, so a subclass of a key is not matched.
     */
    private val packetTransformers = Object2ObjectOpenHashMap<Class<out Packet<*>>, (Packet<*>) -> Packet<*>?>()

    /**
     * Settings flags and factory state are read once here, so a handler built before a setting
     * changes keeps its old set of transformers. Transformers that only need a side effect use
     * it.apply, so the same packet is passed on.
     */
    init {
        // Container Packets
        packetTransformers[ClientboundBundlePacket::class.java] = { transformBundle(it as ClientboundBundlePacket) }

        // Text Packets
        if (Settings.FORMAT_SCOREBOARD.toBool()) packetTransformers[PacketPlayOutScoreboardScore::class.java] = { transformScoreboard(it as PacketPlayOutScoreboardScore) }
        packetTransformers[ClientboundServerDataPacket::class.java] = { transformServerData(it as ClientboundServerDataPacket) }
        if (Settings.FORMAT_CHAT.toBool()) packetTransformers[ClientboundDisguisedChatPacket::class.java] = { transformDisguisedChat(it as ClientboundDisguisedChatPacket) }
        if (Settings.FORMAT_CHAT.toBool()) packetTransformers[ClientboundPlayerChatPacket::class.java] = { transformPlayerChat(it as ClientboundPlayerChatPacket) }
        if (Settings.FORMAT_CHAT.toBool()) packetTransformers[ClientboundSystemChatPacket::class.java] = { transformSystemChat(it as ClientboundSystemChatPacket) }
        packetTransformers[ClientboundSetTitleTextPacket::class.java] = { transformTitle(it as ClientboundSetTitleTextPacket) }
        packetTransformers[ClientboundSetSubtitleTextPacket::class.java] = { transformSubtitle(it as ClientboundSetSubtitleTextPacket) }
        packetTransformers[ClientboundSetActionBarTextPacket::class.java] = { transformActionBar(it as ClientboundSetActionBarTextPacket) }
        packetTransformers[PacketPlayOutOpenWindow::class.java] = { transformOpenWindow(it as PacketPlayOutOpenWindow) }
        if (Settings.FORMAT_TABLIST.toBool()) packetTransformers[PacketPlayOutPlayerListHeaderFooter::class.java] = { transformTabList(it as PacketPlayOutPlayerListHeaderFooter) }
        packetTransformers[ClientboundResourcePackPushPacket::class.java] = { transformResourcePack(it as ClientboundResourcePackPushPacket) }
        packetTransformers[ClientboundDisconnectPacket::class.java] = { transformDisconnect(it as ClientboundDisconnectPacket) }

        // Entity Packets
        if (Settings.FORMAT_ENTITY_DATA.toBool()) packetTransformers[PacketPlayOutEntityMetadata::class.java] = { transformEntityMetadata(it as PacketPlayOutEntityMetadata) }
        if (Settings.FORMAT_TABLIST.toBool()) packetTransformers[ClientboundPlayerInfoUpdatePacket::class.java] = { transformPlayerInfo(it as ClientboundPlayerInfoUpdatePacket) }

        // Furniture Packets
        packetTransformers[ClientboundFurnitureBasePacket::class.java] = { (it as ClientboundFurnitureBasePacket).metadataPacket }
        // These wrapper types are replaced by the packet they hold, and the furniture base packet
        // above yields its metadataPacket, so the wrapper classes themselves are never forwarded.
        packetTransformers[ClientboundEntityHitboxPacket::class.java] = { (it as ClientboundEntityHitboxPacket).wrappedPacket }
        packetTransformers[ClientboundSendBarrierHitboxPacket::class.java] = { (it as ClientboundSendBarrierHitboxPacket).wrappedPacket }
        packetTransformers[ClientboundRemoveBarrierHitboxPacket::class.java] = { (it as ClientboundRemoveBarrierHitboxPacket).wrappedPacket }
        packetTransformers[ClientboundSendFurnitureLightsPacket::class.java] = { (it as ClientboundSendFurnitureLightsPacket).wrappedPacket }
        packetTransformers[ClientboundRemoveFurnitureLightsPacket::class.java] = { (it as ClientboundRemoveFurnitureLightsPacket).wrappedPacket }

        // Packets that can interact with Furniture Packets
        packetTransformers[PacketPlayOutUnloadChunk::class.java] = { it.apply { handleUnloadChunk(it as PacketPlayOutUnloadChunk) } }
        // Chunk load and unload packets are forwarded unchanged; handleLevelChunk and
        // handleUnloadChunk only schedule hitbox and light resends.
        packetTransformers[ClientboundLevelChunkWithLightPacket::class.java] = { it.apply { handleLevelChunk(it as ClientboundLevelChunkWithLightPacket) } }

        // A single block change may be dropped by transformBlockChange, whereas a multi-block
        // change is always forwarded and only triggers resends.
        packetTransformers[PacketPlayOutBlockChange::class.java] = { transformBlockChange(it as PacketPlayOutBlockChange) }
        packetTransformers[PacketPlayOutMultiBlockChange::class.java] = { it.apply { handleMultiBlockChange(it as PacketPlayOutMultiBlockChange) } }

        // Either factory may be absent, and a null instance counts as false, so the sound
        // transformer is registered only when furniture custom sounds or custom block sounds are
        // enabled.
        if (FurnitureFactory.instance()?.customSounds ?: false || CustomBlockFactory.instance()?.customSounds?.enabled ?: false)
            packetTransformers[PacketPlayOutNamedSoundEffect::class.java] = { transformNamedSound(it as PacketPlayOutNamedSoundEffect) }
    }

    /**
     * Non-packet messages go straight through. A null result from transformPacket returns before
     * super.write, so that packet is not passed further down the pipeline.
     */
    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise?) {
        val packet = msg as? Packet<*> ?: return super.write(ctx, msg, promise)
        super.write(ctx, transformPacket(packet) ?: return, promise)
    }

    /**
     * Inbound packets use the same map: a class without a transformer is passed on as is, and a
     * null result stops the message here.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        val packet = msg as? Packet<*> ?: return super.channelRead(ctx, msg)
        super.channelRead(ctx, transformPacket(packet) ?: return)
    }

    /**
     * An exception from a transformer is printed and the untouched packet is returned, so a
     * failing rewrite forwards the original instead of dropping it. transformBundle also calls
     * this for each bundled packet.
     */
    fun transformPacket(packet: Packet<*>): Packet<*>? {
        val handler = packetTransformers[packet.javaClass] ?: return packet
        return runCatching { handler(packet) }.printOnFailure(true).getOrDefault(packet)
    }

    /**
     * Collects base-entity UUIDs whose barrier hitbox or light locations lie in the chunk. The two
     * key sets are joined as a set union, so an entity present in both maps appears once. After
     * one tick each UUID is resolved to an ItemDisplay, and that entity's scheduler resends hitbox
     * and light packets to this player only. UUIDs that no longer resolve, and entities without a
     * furniture mechanic, are skipped.
     */
    private fun handleChunkUpdate(chunkPos: ChunkCoordIntPair, packetManager: IFurniturePacketManager) {
        val world = player.world.uid
        val baseUuids = IFurniturePacketManager.barrierHitboxLocationMap.filter { (_, locations) ->
            locations.any { it.isInChunk(world, chunkPos) }
        }.keys + IFurniturePacketManager.lightLocationMap.filter { (_, locations) ->
            locations.any { it.isInChunk(world, chunkPos) }
        }.keys

        // Skips scheduling a task when no furniture location falls in the chunk.
        if (baseUuids.isEmpty()) return

        SchedulerUtils.syncDelayedTask(1L) {
            for (uuid in baseUuids) {
                val baseEntity = (Bukkit.getEntity(uuid) as? ItemDisplay) ?: continue
                SchedulerUtils.foliaScheduler.runAtEntity(baseEntity) {
                    val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return@runAtEntity
                    packetManager.sendBarrierHitboxPacket(baseEntity, mechanic, player)
                    packetManager.sendLightMechanicPacket(baseEntity, mechanic, player)
                }
            }
        }
    }

    /**
     * Chunk coordinates come from an arithmetic right shift by 4, which floors for negative
     * values: blockX 35 and blockZ -1 give chunk (2, -1). A location that BlockHelpers reports as
     * not loaded, or one in another world, never matches.
     */
    private fun Location.isInChunk(world: UUID, chunkPos: ChunkCoordIntPair): Boolean {
        return BlockHelpers.isLoaded(this) && this.world.uid == world && ChunkCoordIntPair(blockX shr 4, blockZ shr 4) == chunkPos
    }

    /**
     * Converts a vanilla component to Adventure, applies GlyphHandlers.transformGlyphs and
     * converts it back. Every call from the packet methods uses the default null locale, and
     * recursive calls pass the locale down. The final !! throws if conversion yields null;
     * transformPacket catches that and sends the original packet.
     */
    private fun transformGlyphs(component: IChatBaseComponent, locale: Locale? = null): IChatBaseComponent {
        val contents = component.b()
        val adventure: Component = when {
            component is AdventureComponent -> component.`adventure$component`()
            // Literal text is re-parsed with deserialize, and each child is transformed
            // recursively and attached to the rebuilt text, so nested literals are handled at
            // every depth.
            contents is LiteralContents -> {
                val text = contents.b().deserialize()
                // Keep the vanilla style as fallback when the component has one
                val styled = if (!component.a().g()) text.applyFallbackStyle(PaperAdventure.asAdventure(component.a())) else text
                if (component.c().isNotEmpty()) styled.children(component.c().map { PaperAdventure.asAdventure(transformGlyphs(it, locale)) }) else styled
            }
            // Translatable components return early. Component arguments are recursed into and
            // other arguments are kept as they are; the key, the c() value and the style are
            // copied, and children are transformed and appended. This node itself never goes
            // through GlyphHandlers.
            contents is TranslatableContents -> {
                val args = contents.d().map { arg -> (arg as? IChatBaseComponent)?.let { transformGlyphs(it, locale) } ?: arg }.toTypedArray()
                return IChatMutableComponent.a(TranslatableContents(contents.b(), contents.c(), args)).b(component.a()).apply {
                    component.c().map { transformGlyphs(it, locale) }.forEach { b(it) }
                }
            }
            else -> PaperAdventure.asAdventure(component)
        }

        return PaperAdventure.asVanilla(GlyphHandlers.transformGlyphs(adventure, locale))!!
    }

    /**
     * Used only by the chat transformers, always on the output of transformGlyphs, so unescaping
     * runs after glyph replacement.
     */
    private fun unescapeGlyphs(component: IChatBaseComponent): IChatBaseComponent {
        return PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(PaperAdventure.asAdventure(component)))
    }

    /**
     * Packet Handling logic
     */

    // Container Packets
    private fun transformBundle(packet: ClientboundBundlePacket): Packet<*> =
        ClientboundBundlePacket(packet.a().mapNotNull { transformPacket(it) as? Packet<in PacketListenerPlayOut> })



    // Text Packets
    @Suppress("DEPRECATION")
    private fun transformScoreboard(packet: PacketPlayOutScoreboardScore): Packet<*> {
        // Only the component from f() is transformed, and only when it is non-null; the other
        // fields are copied into the new packet.
        return PacketPlayOutScoreboardScore(packet.a(), packet.d(), packet.e(), packet.f()?.let { transformGlyphs(it) }, packet.g())
    }

    private fun transformServerData(packet: ClientboundServerDataPacket): Packet<*> {
        // Registered regardless of settings, unlike the scoreboard, chat and tab list
        // transformers.
        val motd = transformGlyphs(packet.a())
        return ClientboundServerDataPacket(motd, packet.d(), packet.e())
    }

    /**
     * Only the content from a() is rebuilt, first through transformGlyphs and then through
     * unescapeGlyphs; d() is copied.
     */
    private fun transformDisguisedChat(packet: ClientboundDisguisedChatPacket): Packet<*> {
        val content = unescapeGlyphs(transformGlyphs(packet.a()))
        return ClientboundDisguisedChatPacket(content, packet.d())
    }

    /**
     * When g() is null, a component is built from f().a() with IChatBaseComponent.b. As a result
     * the rebuilt packet always carries a non-null g() holding the transformed text.
     */
    private fun transformPlayerChat(packet: ClientboundPlayerChatPacket): Packet<*> =
        ClientboundPlayerChatPacket(packet.a(), packet.d(), packet.e(), packet.f(),
            unescapeGlyphs(transformGlyphs(packet.g() ?: IChatBaseComponent.b(packet.f().a()))), packet.h(), packet.i())

    private fun transformSystemChat(packet: ClientboundSystemChatPacket): Packet<*> {
        val content = unescapeGlyphs(transformGlyphs(packet.a()))
        return ClientboundSystemChatPacket(content, packet.d())
    }

    private fun transformTitle(packet: ClientboundSetTitleTextPacket): Packet<*> =
        ClientboundSetTitleTextPacket(transformGlyphs(packet.a()))

    private fun transformSubtitle(packet: ClientboundSetSubtitleTextPacket): Packet<*> =
        ClientboundSetSubtitleTextPacket(transformGlyphs(packet.a()))

    private fun transformActionBar(packet: ClientboundSetActionBarTextPacket): Packet<*> =
        ClientboundSetActionBarTextPacket(transformGlyphs(packet.a()))

    /**
     * Only the title from e() is rewritten; a() and d() are copied unchanged.
     */
    private fun transformOpenWindow(packet: PacketPlayOutOpenWindow): Packet<*> =
        PacketPlayOutOpenWindow(packet.a(), packet.d(), transformGlyphs(packet.e()))

    /**
     * The header and the footer are each transformed. This transformer is registered only when tab
     * list formatting is on.
     */
    private fun transformTabList(packet: PacketPlayOutPlayerListHeaderFooter): Packet<*> =
        PacketPlayOutPlayerListHeaderFooter(transformGlyphs(packet.a), transformGlyphs(packet.b))

    private fun transformResourcePack(packet: ClientboundResourcePackPushPacket): Packet<*> {
        // The optional g() component stays null when absent; only a present one is transformed.
        return ClientboundResourcePackPushPacket(packet.a(), packet.d(), packet.e(), packet.f(), packet.g()?.let { transformGlyphs(it) })
    }

    /**
     * Registered unconditionally, so disconnect messages get glyph handling even when the
     * formatting settings are off.
     */
    private fun transformDisconnect(packet: ClientboundDisconnectPacket): Packet<*> =
        ClientboundDisconnectPacket(transformGlyphs(packet.a()))


    // Entity Packets
    private fun transformEntityMetadata(packet: PacketPlayOutEntityMetadata): Packet<*> {
        // Each data value is rebuilt according to the runtime type of its c() value.
        // AdventureComponent is checked ahead of IChatBaseComponent, so the Adventure value keeps
        // its original serializer b() and goes straight to GlyphHandlers without the literal and
        // translatable handling. Plain components get DataWatcherRegistry.f and optional ones get
        // DataWatcherRegistry.g. An empty Optional, or any other value, is kept as is.
        val dataBList = packet.d().map { b ->
            when (val component = b.c()) {
                is AdventureComponent -> DataWatcher.b(b.a(), b.b() as DataWatcherSerializer<AdventureComponent>, AdventureComponent(GlyphHandlers.transformGlyphs(component.`adventure$component`())))
                is IChatBaseComponent -> DataWatcher.b(b.a(), DataWatcherRegistry.f, transformGlyphs(component))
                is Optional<*> -> when (val opt = component.getOrNull()) {
                    is AdventureComponent -> DataWatcher.b(b.a(), b.b() as DataWatcherSerializer<Optional<AdventureComponent>>, Optional.of(AdventureComponent(GlyphHandlers.transformGlyphs(opt.`adventure$component`()))))
                    is IChatBaseComponent -> DataWatcher.b(b.a(), DataWatcherRegistry.g, Optional.of(transformGlyphs(opt)))
                    else -> b
                }
                else -> b
            }
        }
        // The a() value of the original packet is reused, and only the data list is replaced.
        return PacketPlayOutEntityMetadata(packet.a(), dataBList)
    }

    /**
     * Only f() of each entry is transformed, and only when it is non-null; packet.a() and the
     * other entry fields are copied.
     */
    @Suppress("DEPRECATION")
    private fun transformPlayerInfo(packet: ClientboundPlayerInfoUpdatePacket): Packet<*> {
        val infoList = packet.d().map { entry ->
            ClientboundPlayerInfoUpdatePacket.b(entry.a(), entry.b(), entry.c(), entry.d(), entry.e(), entry.f()?.let { transformGlyphs(it) }, entry.g())
        }
        return ClientboundPlayerInfoUpdatePacket(packet.a(), infoList)
    }

    /**
     * Packet Handling logic for BlockData
     */

    /**
     * Account for packets that can interact with Furniture Packets
     */
    // Handle when chunks/block-entities are unloaded
    private fun handleUnloadChunk(packet: PacketPlayOutUnloadChunk) {
        // Proceeds only when a furniture factory exists and the player's world reports the chunk
        // from a() as loaded; the packet itself is forwarded either way.
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        val chunkPos = packet.a().takeIf { player.world.isChunkLoaded(it.e, it.f) } ?: return
        handleChunkUpdate(chunkPos, packetManager)
    }

    // Handle when chunks/block-entities are loaded
    private fun handleLevelChunk(packet: ClientboundLevelChunkWithLightPacket) {
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        // The chunk position is built from a() and d() and passes the same loaded check as the
        // unload path.
        val chunkPos = ChunkCoordIntPair(packet.a(), packet.d()).takeIf { player.world.isChunkLoaded(it.e, it.f) } ?: return
        handleChunkUpdate(chunkPos, packetManager)
    }

    // Handle when client gets blockChanges for the Barrier on the Hitbox while in the range of rendering
    private fun transformBlockChange(packet: PacketPlayOutBlockChange): Packet<*>? {
        // A change whose block state passes i() at a position that is a hitbox in the player's
        // world returns null, so this block change is dropped from the pipeline.
        val isHitbox = packet.b.i() && IFurniturePacketManager.blockIsHitbox(Vector(packet.d().u(), packet.d().v(), packet.d().w()), player.world)
        return if (isHitbox) null else packet
    }

    // Handle when client gets blockChanges for the Barrier on the Hitbox while in the range of rendering
    private fun handleMultiBlockChange(packet: PacketPlayOutMultiBlockChange) {
        // The packet is forwarded unchanged. Positions whose new state passes i() are gathered,
        // and the set removes duplicate positions.
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        val modifiedPositions = mutableSetOf<BlockLocation>()

        packet.a { pos, blockState ->
            if (blockState.i()) modifiedPositions.add(BlockLocation(pos.u(), pos.v(), pos.w()))
        }

        // After two ticks each position is mapped to a base entity by hitbox first, then by light,
        // and positions with neither are skipped. Entities are not deduplicated, so an entity
        // reached from several positions is processed once per position. These send calls omit the
        // player argument that handleChunkUpdate passes.
        if (modifiedPositions.isNotEmpty()) SchedulerUtils.syncDelayedTask(2L) {
            val world = player.world

            modifiedPositions.mapNotNull { loc ->
                IFurniturePacketManager.baseEntityFromHitbox(loc, world) ?:
                IFurniturePacketManager.baseEntityFromLight(loc, world)
            }.forEach { baseEntity ->
                SchedulerUtils.foliaScheduler.runAtEntity(baseEntity) {
                    val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return@runAtEntity
                    packetManager.sendBarrierHitboxPacket(baseEntity, mechanic)
                    packetManager.sendLightMechanicPacket(baseEntity, mechanic)
                }
            }
        }
    }

    // Replace vanilla wood and stone sounds with their Nexo counterparts
    private fun transformNamedSound(packet: PacketPlayOutNamedSoundEffect): Packet<*> {
        // Only sounds whose d() yields a right value are handled; for any other sound the packet
        // is returned unchanged.
        val holder = packet.a().d().right().getOrNull() ?: return packet
        val vanillaSound = holder.a().toString()
        // The vanilla and Nexo lists are paired by index: a vanilla sound at index 3 in
        // VANILLA_WOOD_SOUNDS maps to NEXO_WOOD_SOUNDS[3]. A miss makes indexOf return -1, and
        // getOrNull(-1) is null, so the stone lists are tried next. A miss in both returns the
        // original packet.
        val nexoSound =   BlockSounds.NEXO_WOOD_SOUNDS.getOrNull(BlockSounds.VANILLA_WOOD_SOUNDS.indexOf(vanillaSound))
                        ?: BlockSounds.NEXO_STONE_SOUNDS.getOrNull(BlockSounds.VANILLA_STONE_SOUNDS.indexOf(vanillaSound))
                        ?: return packet

        // If MinecraftKey.a cannot build a key from the Nexo name, the original packet is sent.
        // The new sound takes the value that holder.a returns for packet.h().
        val modifiedHolder = nexoSound.let { MinecraftKey.a(it) }?.let {
            Holder.a(SoundEffect.a(it, holder.a(packet.h())))
        } ?: return packet

        // Every field except the sound holder is copied from the original packet.
        return PacketPlayOutNamedSoundEffect(modifiedHolder, packet.d(), packet.e(), packet.f(), packet.g(), packet.h(), packet.i(), packet.j())
    }
}
