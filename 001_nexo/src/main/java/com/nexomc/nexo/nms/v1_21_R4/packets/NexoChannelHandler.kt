/*
 * Rewrites the packets in one player's Netty pipeline so that chat, title, scoreboard, team,
 * bossbar, tab list, entity data, item and trade contents reach the client with glyphs and
 * formatting applied, swaps mapped vanilla sounds for custom ones, and keeps furniture hitboxes
 * and lights in step with chunk and block updates. The constructor fills a per-handler map from
 * exact packet class to a function, choosing entries from Settings values read at that moment.
 * write and channelRead send each packet through transformPacket, which forwards the function's
 * result or drops the packet when that result is null. Text and item work goes to three chained
 * transformers, and furniture resends run on later ticks.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.Glyph
import com.nexomc.nexo.glyphs.ShiftTag
import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.furniture.BlockLocation
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.GlyphHandlers.transformGlyphs
import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundEntityHitboxPacket
import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundFurnitureBasePacket
import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundRemoveBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundRemoveFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundSendBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundSendFurnitureLightsPacket
import com.nexomc.nexo.utils.AdventureUtils
import com.nexomc.nexo.utils.deserialize
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.Quadruple
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.printOnFailure
import com.nexomc.nexo.utils.blocksounds.BlockSounds
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import io.netty.util.ReferenceCountUtil
import io.papermc.paper.adventure.AdventureComponent
import io.papermc.paper.adventure.PaperAdventure
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import java.util.LinkedHashSet
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.optionals.getOrNull
import net.minecraft.core.Holder
import net.minecraft.core.NonNullList
import net.minecraft.core.component.DataComponents
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.chat.numbers.BlankFormat
import net.minecraft.network.chat.numbers.NumberFormat
import net.minecraft.network.chat.numbers.NumberFormatTypes
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket
import net.minecraft.network.protocol.common.ClientboundServerLinksPacket
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket
import net.minecraft.network.protocol.game.ClientboundBossEventPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket
import net.minecraft.network.protocol.game.ClientboundServerDataPacket
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket
import net.minecraft.network.protocol.game.ClientboundSetScorePacket
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket
import net.minecraft.network.protocol.game.ClientboundSetTimePacket
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.ClientboundSoundPacket
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket
import net.minecraft.network.protocol.game.ClientboundTabListPacket
import net.minecraft.network.protocol.game.GameProtocols
import net.minecraft.network.protocol.game.ServerboundPickItemFromBlockPacket
import net.minecraft.network.protocol.game.ServerboundPickItemFromEntityPacket
import net.minecraft.network.syncher.EntityDataSerializer
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.ServerLinks
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.BossEvent
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.trading.MerchantOffers
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.scores.Team
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.AnvilInventory
import org.bukkit.util.Vector

/**
 * One instance is bound to one player; that player is used for world checks, inventory lookups and
 * as the target of chunk-driven furniture resends.
 */
class NexoChannelHandler(private val player: Player) : ChannelDuplexHandler() {

    /**
     * The three transformers are built in this order because each one is constructed with the one
     * before it: items use the component transformer and merchant offers use the item transformer.
     */
    val componentTransformer = ComponentTransformer(player)
    val itemTransformer = ItemTransformer(player, componentTransformer)
    val merchantTransformer = MerchantTransformer(player, itemTransformer)
    /**
     * Keys are exact runtime classes, so a subclass is only handled if it has its own entry. A
     * registration for a class already present replaces the earlier function. A function returning
     * null means the packet is dropped.
     */
    private val packetTransformers = Object2ObjectOpenHashMap<Class<out Packet<*>>, (Packet<*>) -> Packet<*>?>()

    // Ignored packets are passed through unchanged
    private inline fun <reified T: Packet<*>> registerIgnored(condition: Boolean = true) {
        // Maps the class to the identity function, so the packet is forwarded exactly as it
        // arrived.
        if (condition) packetTransformers[T::class.java] = { it }
    }

    /**
     * When condition is false nothing is registered and the packet falls through to
     * transformPacket's default of passing it unchanged.
     */
    private inline fun <reified T: Packet<*>> registerTransformer(condition: Boolean = true, noinline transformer: (T) -> Packet<*>?) {
        // The unchecked cast holds because the lookup in transformPacket uses the packet's exact
        // class, which is T.
        if (condition) packetTransformers[T::class.java] = { transformer(it as T) }
    }

    // Readers only inspect the packet, which is then sent on unchanged
    private inline fun <reified T: Packet<*>> registerReader(condition: Boolean = true, noinline reader: (T) -> Unit) {
        // The reader runs for its side effects and the same packet instance is returned, so it is
        // never dropped or replaced.
        if (condition) packetTransformers[T::class.java] = { reader(it as T); it }
    }

    /**
     * Shared by write, channelRead and the bundle transformer. A null return means the caller must
     * not forward the packet.
     */
    fun transformPacket(packet: Packet<*>): Packet<*>? {
        // Classes with no entry are returned as they are, without any transformation.
        val function = packetTransformers[packet.javaClass] ?: return packet
        // Any exception thrown by the function is reported through printOnFailure and the original
        // packet is sent instead, so a failing transformer never drops a packet.
        return runCatching { function(packet) }.printOnFailure(true).getOrDefault(packet)
    }

    /**
     * Each Settings flag is read once, when this handler is constructed, so the set of active
     * transformers is fixed for the handler's lifetime.
     */
    init {
        // Register ignored packets
        registerIgnored<ClientboundSetEntityMotionPacket>()
        // Each movement subclass is registered separately, because the lookup by exact class does
        // not match subclasses through the ClientboundMoveEntityPacket entry.
        registerIgnored<ClientboundEntityPositionSyncPacket>()
        registerIgnored<ClientboundRotateHeadPacket>()
        registerIgnored<ClientboundMoveEntityPacket>()
        registerIgnored<ClientboundMoveEntityPacket.Pos>()
        registerIgnored<ClientboundMoveEntityPacket.Rot>()
        registerIgnored<ClientboundMoveEntityPacket.PosRot>()
        registerIgnored<ClientboundSetTimePacket>()
        // Exactly one of this ignore entry and the team transformer further down is registered,
        // because they use opposite values of the same flag.
        registerIgnored<ClientboundSetPlayerTeamPacket>(!Settings.FORMAT_SCOREBOARD.toBool())
        // Paired the same way with the tab list transformer further down, which uses the opposite
        // condition.
        registerIgnored<ClientboundTabListPacket>(!Settings.FORMAT_TABLIST.toBool())

        // Every sub-packet goes through the full lookup; mapNotNull removes those whose
        // transformer returned null, so a dropped sub-packet disappears from the rebuilt bundle.
        registerTransformer<ClientboundBundlePacket>() { ClientboundBundlePacket(it.subPackets().mapNotNull(::transformPacket) as Iterable<Packet<in ClientGamePacketListener>>) }

        // A link type is an Either; mapRight only rewrites the custom component labels, and
        // built-in link types are kept as they are.
        registerTransformer<ClientboundServerLinksPacket>() { ClientboundServerLinksPacket(it.links().map { link -> ServerLinks.UntrustedEntry(link.type().mapRight { transform(it) }, link.link()) }) }

        // Send player the required scoreboard format
        registerTransformer<ClientboundSetScorePacket>(Settings.FORMAT_SCOREBOARD.toBool()) {
            // With HIDE_SCOREBOARD_NUMBERS on, the number format is forced to BlankFormat and the
            // packet's own format is ignored.
            val numberFormat = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of<NumberFormat>(BlankFormat.INSTANCE) else it.numberFormat()
            ClientboundSetScorePacket(it.owner(), it.objectiveName(), it.score(), it.display().map { transform(it) }, numberFormat)
        }

        registerTransformer<ClientboundSetObjectivePacket>(Settings.FORMAT_SCOREBOARD.toBool()) {
            // Only add and change packets carry a display name; removals are returned untouched.
            if (it.method != ClientboundSetObjectivePacket.METHOD_ADD && it.method != ClientboundSetObjectivePacket.METHOD_CHANGE) return@registerTransformer it
            val displayName = it.displayName ?: return@registerTransformer it

            val component = transform(displayName)

            // The packet is rebuilt by writing its fields into a scratch buffer in the order the
            // stream codec reads them, then decoding. If the order changes, decode reads the wrong
            // fields.
            val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
            try {
                buffer.writeUtf(it.objectiveName)
                buffer.writeByte(it.method)
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, component)
                buffer.writeEnum(it.renderType)

                val numberFormat = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of<NumberFormat>(BlankFormat.INSTANCE) else it.numberFormat
                NumberFormatTypes.OPTIONAL_STREAM_CODEC.encode(buffer, numberFormat)

                // The decoded packet is the return value of the try block. The finally block still
                // releases the scratch buffer afterwards.
                ClientboundSetObjectivePacket.STREAM_CODEC.decode(buffer)
            } finally {
                buffer.release()
            }
        }

        registerTransformer<ClientboundSetPlayerTeamPacket>(Settings.FORMAT_SCOREBOARD.toBool()) {
            // Packets without parameters, such as plain join or leave updates, are returned
            // unchanged.
            val parameters = it.parameters.getOrNull() ?: return@registerTransformer it

            // When neither action is set, EMPTY_TEAM_ACTION (2) is written, which carries
            // parameters but no player list.
            val action = (it.teamAction ?: it.playerAction)?.ordinal ?: EMPTY_TEAM_ACTION
            val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
            // Methods: 0 = add, 2 = change, 3 = join, 4 = leave
            val includePlayerList = action == 0 || action == 3 || action == 4
            val includeParameters = action == 0 || action == 2

            try {
                buffer.writeUtf(it.name)
                buffer.writeByte(action)
                if (includeParameters) {
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(parameters.displayName))
                    buffer.writeByte(parameters.options)
                    // A null nametag visibility or collision rule is written as ALWAYS, so the
                    // codec always gets a value to encode.
                    Team.Visibility.STREAM_CODEC.encode(buffer, parameters.nametagVisibility ?: Team.Visibility.ALWAYS)
                    Team.CollisionRule.STREAM_CODEC.encode(buffer, parameters.collisionRule ?: Team.CollisionRule.ALWAYS)
                    // Display name, prefix and suffix all go through transform; options and color
                    // are copied unchanged.
                    buffer.writeEnum(parameters.color)

                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(parameters.playerPrefix))
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(parameters.playerSuffix))
                }

                // writeCollection writes the entry count and then each player name, which is the
                // layout decode expects after the parameters.
                if (includePlayerList) buffer.writeCollection(it.players) { paramBuffer, player -> paramBuffer.writeUtf(player) }
                ClientboundSetPlayerTeamPacket.STREAM_CODEC.decode(buffer)
            } finally {
                buffer.release()
            }
        }

        // Server MOTD and icon
        registerTransformer<ClientboundServerDataPacket>{ ClientboundServerDataPacket(transform(it.motd()), it.iconBytes()) }

        // Handle player chat
        registerTransformer<ClientboundDisguisedChatPacket>(Settings.FORMAT_CHAT.toBool()) {
            val component = transform(it.message())
            // The transformed text has its escaped glyphs restored before it is sent; the chat
            // type binding is reused as is.
            ClientboundDisguisedChatPacket(component.unescapeGlyphs(), it.chatType())
        }

        registerTransformer<ClientboundPlayerChatPacket>(Settings.FORMAT_CHAT.toBool()) {
            // Unsigned content, when present, is transformed with formatPlainContents set to
            // false. The signed body is then only parsed when there is no unsigned content.
            val content = it.unsignedContent()?.let { transform(it, false).unescapeGlyphs() } ?: run {
                val bodyContent = it.body().content()
                val component = when {
                    // Standard tags are only parsed when the setting is on and the text contains
                    // '<'. Otherwise the Nexo serializer handles it, but only if a glyph tag,
                    // placeholder or shift tag is present.
                    Settings.FORMAT_CHAT_STANDARD_TAGS.toBool() && it.body().content().contains("<") -> bodyContent.deserialize()
                    Glyph.containsTagOrPlaceholder(bodyContent) || ShiftTag.containsTag(bodyContent) -> AdventureUtils.NEXO_SERIALIZER.deserialize(it.body().content())
                    else -> return@registerTransformer it
                }
                // The parsed text becomes the unsigned content of the rebuilt packet, while the
                // signature and body are copied so the original signed message stays intact.
                PaperAdventure.asVanilla(component)
            }

            // The chat type is bound again by its registry key, with a transformed sender name.
            // unwrapKey().get() expects the bound chat type to have a registry key.
            val chatType = ChatType.bind(it.chatType().chatType().unwrapKey().get(), registryAccess, transform(it.chatType().name()))
            ClientboundPlayerChatPacket(it.globalIndex(), it.sender(), it.index(), it.signature(), it.body(), content, it.filterMask(), chatType)
        }

        // System chat messages
        registerTransformer<ClientboundSystemChatPacket>(Settings.FORMAT_CHAT.toBool()) { ClientboundSystemChatPacket(transform(it.content()).unescapeGlyphs(), it.overlay()) }

        // Title/Subtitle/Actionbar
        registerTransformer<ClientboundSetTitleTextPacket>{ ClientboundSetTitleTextPacket(transform(it.text())) }

        registerTransformer<ClientboundSetSubtitleTextPacket>{ ClientboundSetSubtitleTextPacket(transform(it.text())) }

        registerTransformer<ClientboundSetActionBarTextPacket>{ ClientboundSetActionBarTextPacket(transform(it.text())) }

        registerTransformer<ClientboundOpenScreenPacket>{ ClientboundOpenScreenPacket(it.containerId, it.type, transform(it.title)) }

        // Registered only when FORMAT_TABLIST is on, so it never coexists with the ignore entry
        // above.
        registerTransformer<ClientboundTabListPacket>(Settings.FORMAT_TABLIST.toBool()) { ClientboundTabListPacket(transform(it.header()), transform(it.footer())) }

        registerTransformer<ClientboundResourcePackPushPacket>{ ClientboundResourcePackPushPacket(it.id(), it.url(), it.hash(), it.required(), it.prompt().map { transform(it) }) }

        registerTransformer<ClientboundDisconnectPacket>{ ClientboundDisconnectPacket(transform(it.reason())) }

        // Each synched data value goes through transformSynchedData, and the entity id is copied.
        registerTransformer<ClientboundSetEntityDataPacket>(Settings.FORMAT_ENTITY_DATA.toBool()) { ClientboundSetEntityDataPacket(it.id(), it.packedItems().map { transformSynchedData(it) }) }

        registerTransformer<ClientboundPlayerInfoUpdatePacket>(Settings.FORMAT_TABLIST.toBool()) {
            // Every entry keeps all of its fields except the display name, which is transformed
            // only when it is present.
            val mappedEntries = it.entries().map { entry ->
                ClientboundPlayerInfoUpdatePacket.Entry(
                    entry.profileId(),
                    entry.profile(),
                    entry.listed(),
                    entry.latency(),
                    entry.gameMode(),
                    entry.displayName()?.let { transform(it) },
                    entry.showHat(),
                    entry.listOrder(),
                    entry.chatSession()
                )
            }

            ClientboundPlayerInfoUpdatePacket(it.actions(), mappedEntries)
        }

        registerTransformer<ClientboundBossEventPacket>(Settings.FORMAT_BOSSBAR.toBool()) {

            // The packet's fields are not all public, so it is encoded into a scratch buffer and
            // read back field by field in its wire order: UUID, operation, then the operation's
            // payload.
            val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
            try {
                ClientboundBossEventPacket.STREAM_CODEC.encode(buffer, it)
                val uuid = buffer.readUUID()
                // The operation enum is loaded by reflection in the companion; when that load
                // failed the packet is returned unchanged.
                val operation = buffer.readEnum(bossbarOperationTypeClass ?: return@registerTransformer it)

                // Only ADD and UPDATE_NAME carry a name. Other operations return the original
                // packet, and the finally block still releases the buffer.
                if (operation.name == "ADD" || operation.name == "UPDATE_NAME") {
                    val component = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer)

                    // For ADD, progress, color, overlay and flag byte follow the name and must be
                    // read before the buffer is cleared.
                    val addData = if (operation.name == "ADD") {
                        Quadruple(
                            buffer.readFloat(),
                            buffer.readEnum(BossEvent.BossBarColor::class.java),
                            buffer.readEnum(BossEvent.BossBarOverlay::class.java),
                            buffer.readByte()
                        )
                    } else null
                    // clear resets both indices, so the rewrite starts at the front of the same
                    // buffer and overwrites the encoded bytes.
                    buffer.clear()

                    buffer.writeUUID(uuid)
                    buffer.writeEnum(operation)

                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(component))
                    // The fields are written back in the order they were read, so that
                    // STREAM_CODEC.decode gets the same layout with only the name replaced.
                    if (operation.name == "ADD" && addData != null) {
                        buffer.writeFloat(addData.first)
                        buffer.writeEnum(addData.second)
                        buffer.writeEnum(addData.third)
                        buffer.writeByte(addData.fourth.toInt())
                    }

                    ClientboundBossEventPacket.STREAM_CODEC.decode(buffer)
                } else it

            } finally {
                buffer.release()
            }

        }

        // Each furniture packet class is replaced by the vanilla packet it wraps.
        registerTransformer<ClientboundFurnitureBasePacket>(transformer = ClientboundFurnitureBasePacket::metadataPacket)
        registerTransformer<ClientboundEntityHitboxPacket>(transformer = ClientboundEntityHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendBarrierHitboxPacket>(transformer = ClientboundSendBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveBarrierHitboxPacket>(transformer = ClientboundRemoveBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendFurnitureLightsPacket>(transformer = ClientboundSendFurnitureLightsPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveFurnitureLightsPacket>(transformer = ClientboundRemoveFurnitureLightsPacket::wrappedPacket)

        // Resend furniture hitboxes and lights when chunks are sent or forgotten
        registerReader<ClientboundForgetLevelChunkPacket>() {
            // Readers return early when no furniture packet manager exists, and the chunk packet
            // still goes through.
            val packetManager = FurnitureFactory.instance()?.packetManager() ?: return@registerReader
            val chunkPos = it.pos()
            // Chunks the player's world does not report as loaded are skipped, so hitbox and light
            // lookups only run for loaded chunks.
            if (!player.world.isChunkLoaded(chunkPos.x, chunkPos.z)) return@registerReader
            handleChunkUpdate(chunkPos, packetManager)
        }

        registerReader<ClientboundLevelChunkWithLightPacket>() {
            val packetManager = FurnitureFactory.instance()?.packetManager() ?: return@registerReader
            val chunkPos = ChunkPos(it.x, it.z)
            if (!player.world.isChunkLoaded(chunkPos.x, chunkPos.z)) return@registerReader
            handleChunkUpdate(chunkPos, packetManager)
        }

        // Drop air updates on barrier hitbox positions
        registerTransformer<ClientboundBlockUpdatePacket>() {
            // Returning null drops an air update at a barrier hitbox position, so the client keeps
            // the hitbox block it was sent before.
            if (it.blockState.isAir && IFurniturePacketManager.blockIsHitbox(Vector(it.pos.x.toDouble(), it.pos.y.toDouble(), it.pos.z.toDouble()), player.world)) null else it
        }
        // Unlike single block updates, section updates are never dropped. Air positions are
        // gathered, and the furniture owning them gets its hitboxes and lights sent again.
        registerReader<ClientboundSectionBlocksUpdatePacket>() {
            val packetManager = FurnitureFactory.instance()?.packetManager() ?: return@registerReader
            val locations = LinkedHashSet<BlockLocation>()
            // A LinkedHashSet removes duplicate positions while keeping update order.
            it.runUpdates { pos, blockState -> if (blockState.isAir) locations.add(BlockLocation(pos.x, pos.y, pos.z)) }

            // The resend is delayed by 2 ticks and goes through the base entity's own scheduler. A
            // position is only used if it maps to a base entity through its hitbox or, failing
            // that, its light.
            if (locations.isNotEmpty()) SchedulerUtils.syncDelayedTask(2L) {
                val world = player.world
                locations.forEach { location ->
                    val baseEntity = IFurniturePacketManager.baseEntityFromHitbox(location, world) ?: IFurniturePacketManager.baseEntityFromLight(location, world) ?: return@forEach
                    SchedulerUtils.foliaScheduler.runAtEntity(baseEntity) {
                        val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return@runAtEntity
                        packetManager.sendBarrierHitboxPacket(baseEntity, mechanic)
                        packetManager.sendLightMechanicPacket(baseEntity, mechanic)
                    }
                }
            }
        }

        // Pick-item on furniture hitboxes
        registerReader<ServerboundPickItemFromBlockPacket>() {
            // Pick-item packets are serverbound, so this reader runs from channelRead. The packet
            // is still passed on to the server.
            val block = BlockLocation(it.pos().x, it.pos().y, it.pos().z)
            val mechanic = IFurniturePacketManager.mechanicFromHitbox(block)
            // A block or entity that is not a furniture hitbox gives a null mechanic, and so a
            // null item, which handlePickItem ignores.
            val item = NexoItems.itemFromId(mechanic?.itemID)?.build()
            handlePickItem(mechanic, item)
        }

        registerReader<ServerboundPickItemFromEntityPacket>() {
            val mechanic = IFurniturePacketManager.mechanicFromHitbox(it.id())
            val item = NexoItems.itemFromId(mechanic?.itemID)?.build()
            handlePickItem(mechanic, item)
        }

        // If custom sounds are enabled, replace vanilla wood/stone sounds with Nexo's
        registerTransformer<ClientboundSoundPacket>(FurnitureFactory.instance()?.customSounds == true || CustomBlockFactory.instance()?.customSounds?.enabled == true) {
            val holder = it.sound.unwrap()
            // Only sounds held directly as SoundEvent values are remapped; sounds given by
            // registry reference pass through.
            val soundEvent = holder.right().getOrNull() ?: return@registerTransformer it

            // Lookup uses the sound's full location string, and unmapped sounds keep the original
            // packet.
            val sound = soundMapping[soundEvent.location().toString()] ?: return@registerTransformer it

            val range = soundEvent.fixedRange().getOrNull()
            // A fixed attenuation range from the original event is kept; without one, a
            // variable-range event is created.
            val newSoundEvent = range?.let { SoundEvent.createFixedRangeEvent(sound, it.toFloat()) ?: SoundEvent.createVariableRangeEvent(sound) } ?: SoundEvent.createVariableRangeEvent(sound)

            // Source, position, volume, pitch and seed are copied, so only the sound identity
            // changes.
            ClientboundSoundPacket(Holder.direct(newSoundEvent), it.source, it.x, it.y, it.z, it.volume, it.pitch, it.seed)
        }

        // Turn glyph rename items into their relevant gui-glyph component
        registerTransformer<ClientboundContainerSetSlotPacket>(Settings.FORMAT_ITEMS.toBool()) { ClientboundContainerSetSlotPacket(it.containerId, it.stateId, it.slot, transform(it.item)) }

        registerTransformer<ClientboundContainerSetContentPacket>(Settings.FORMAT_ITEMS.toBool()) {
            // The rebuilt list keeps the original slot order, with one transformed stack per
            // original item.
            val transformedItems: NonNullList<ItemStack> = NonNullList.create()
            for (item in it.items()) {
                // The anvil check runs once for each item, against the player's currently open top
                // inventory.
                val anviInv = player.openInventory.topInventory as? AnvilInventory
                transformedItems.add(
                    if (anviInv == null || anviInv.firstItem != item.bukkitStack) transform(item) else
                        transform(item, item.get(DataComponents.CUSTOM_DATA)?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()?.getCompound("PublicBukkitValues")?.getOrNull()?.getString("${Glyph.ORIGINAL_ITEM_RENAME}")?.getOrNull()?.takeIf(String::isNotEmpty))
                )
            }
            // The carried item is transformed alongside the slot contents.
            ClientboundContainerSetContentPacket(it.containerId(), it.stateId(), transformedItems, transform(it.carriedItem()))
        }
        // Same effect as the condition argument: the cursor packet only gets an entry when item
        // formatting is enabled.
        if (Settings.FORMAT_ITEMS.toBool()) {
            registerTransformer<ClientboundSetCursorItemPacket>() { ClientboundSetCursorItemPacket(transform(it.contents())) }
        }

        // Item-images in villager trades in villager GUIs
        registerTransformer<ClientboundMerchantOffersPacket>(Settings.FORMAT_ITEMS.toBool()) {
            ClientboundMerchantOffersPacket(it.containerId, transform(it.offers), it.villagerLevel, it.villagerXp, it.showProgress(), it.canRestock())
        }
    }

    /**
     * Handles outbound traffic. Packet objects are looked up directly, and raw ByteBufs are only
     * decoded when handlePacketEvents is set. Everything else is forwarded untouched.
     */
    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise?) {
        // A null transform result returns without calling super.write, so the packet is dropped.
        val newMsg = msg.takeIf { msg is Packet<*> }?.let { transformPacket(it as Packet<*>) ?: return } ?: msg.takeIf { msg is ByteBuf && handlePacketEvents }?.run {
            // retainedDuplicate shares the bytes but has its own read index and an extra
            // reference, so decoding does not consume the original buffer.
            val duplicate = (msg as ByteBuf).retainedDuplicate()
            val result = runCatching {
                val buffer = RegistryFriendlyByteBuf(duplicate, registryAccess)
                // Decoding uses the clientbound game protocol codec bound in the companion.
                val packet = protocolInfo.codec().decode(buffer)
                transformPacket(packet) ?: run {
                    // When the transform drops the packet, both the original buffer and the
                    // duplicate are released and nothing is written.
                    ReferenceCountUtil.release(msg)
                    ReferenceCountUtil.release(duplicate)
                    return
                }
            }.also {
                // On success the original buffer is released, because the decoded packet object is
                // forwarded in its place.
                if (it.isSuccess) ReferenceCountUtil.release(msg)
            }
            // If decoding or transforming threw, the original ByteBuf is forwarded unchanged;
            // otherwise the transformed packet is.
            val transformed = result.takeIf { it.isFailure }?.run { msg  } ?: result.getOrNull()
            // The duplicate's extra reference is released on both the success and failure paths.
            ReferenceCountUtil.release(duplicate)
            transformed
        } ?: msg

        super.write(ctx, newMsg, promise)
    }

    /**
     * Handles inbound traffic with the same transformer map; non-packet messages pass straight
     * through.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        if (msg !is Packet<*>) return super.channelRead(ctx, msg)
        // A null result stops the packet here, so later handlers never see it.
        val transformedPacket = transformPacket(msg) ?: return
        super.channelRead(ctx, transformedPacket)
    }

    /**
     * formatPlainContents defaults to true; only the unsigned chat content path passes false.
     */
    private fun transform(component: Component, formatPlainContents: Boolean = true) = componentTransformer.transform(component, formatPlainContents)

    private fun Component.unescapeGlyphs(): Component = componentTransformer.unescapeGlyphs(this)

    private fun transform(item: ItemStack) = itemTransformer.transform(item)

    private fun transform(item: ItemStack, originalName: String?) = itemTransformer.transform(item, originalName)

    private fun transform(offers: MerchantOffers) = merchantTransformer.transform(offers)

    /**
     * Rewrites only text-bearing values, checking for an Adventure-backed component before a
     * vanilla component.
     */
    private fun <T> transformSynchedData(data: SynchedEntityData.DataValue<T>): SynchedEntityData.DataValue<T> {
        // Adventure-backed values keep their original serializer and are rewritten through
        // transformGlyphs; vanilla components are passed to transform and use the standard
        // component serializers.
        return when (val value = data.value()) {
            is AdventureComponent -> SynchedEntityData.DataValue(data.id(), data.serializer() as EntityDataSerializer<AdventureComponent>, AdventureComponent(transformGlyphs(value.`adventure$component`())))
            is Component -> SynchedEntityData.DataValue(data.id(), EntityDataSerializers.COMPONENT, transform(value))
            is Optional<*> -> {
                // An empty Optional gives null here and falls to the else branch, so the value is
                // returned unchanged.
                when (val comp = value.getOrNull()) {
                    is AdventureComponent -> SynchedEntityData.DataValue(data.id(), data.serializer() as EntityDataSerializer<Optional<AdventureComponent>>, Optional.of(AdventureComponent(transformGlyphs(comp.`adventure$component`()))))
                    is Component -> SynchedEntityData.DataValue(data.id(), EntityDataSerializers.OPTIONAL_COMPONENT, Optional.of(transform(comp)))
                    else -> data
                }
            }

            else -> data

        } as SynchedEntityData.DataValue<T>
    }

    /**
     * Called by both pick-item readers. Nothing happens unless both a furniture mechanic and its
     * built item are present.
     */
    private fun handlePickItem(mechanic: FurnitureMechanic?, item: org.bukkit.inventory.ItemStack?) {
        mechanic ?: return
        item ?: return

        val inventory = player.inventory
        // Captured before any change, because the empty-hand check needs the slot that was held
        // when the packet arrived.
        val currentSlot = inventory.heldItemSlot

        // Prefer to scroll-to an existing furniture
        (0..8).indexOfFirst { NexoItems.idFromItem(inventory.getItem(it)) == mechanic.itemID }.takeIf { it in 0..8 }?.let {
            // Matching furniture already in the hotbar is selected rather than duplicated, for
            // players in any game mode.
            inventory.heldItemSlot = it
            return
        }

        // Only creative players get a new item
        if (player.gameMode != GameMode.CREATIVE) return

        // Put furniture item in hand if hand is empty
        if (inventory.getItem(currentSlot).let { it == null || it.isEmpty }) {
            // Placing in the current empty slot needs no scroll, because that slot is already
            // held.
            inventory.setItem(currentSlot, item)
            return
        }

        // Find empty hotbar-slot and put it there, then scroll to it
        (0..8).firstOrNull { inventory.getItem(it).let { it == null || it.isEmpty } }?.let {
            inventory.setItem(it, item)
            inventory.heldItemSlot = it
        }
    }

    /**
     * Finds every furniture whose barrier hitbox or light lies in this chunk of the player's
     * world, then sends its hitbox and light packets to this player only.
     */
    private fun handleChunkUpdate(chunkPos: ChunkPos, packetManager: IFurniturePacketManager) {
        val worldUUID = player.world.uid
        val furnitureUUIDs = IFurniturePacketManager.barrierHitboxLocationMap.filterValues {
            // Chunk coordinates come from block coordinates shifted right by 4. For example,
            // blockX 37 gives 2 and blockX -1 gives -1, matching ChunkPos.
            it.any { BlockHelpers.isLoaded(it) && it.world.uid == worldUUID && ChunkPos(it.blockX shr 4, it.blockZ shr 4) == chunkPos }
         }.keys + IFurniturePacketManager.lightLocationMap.filterValues {
            it.any { BlockHelpers.isLoaded(it) && it.world.uid == worldUUID && ChunkPos(it.blockX shr 4, it.blockZ shr 4) == chunkPos }
        }.keys

        // When nothing matches, no task is scheduled.
        if (furnitureUUIDs.isEmpty()) return

        // The resend runs one tick later, so the chunk data reaches the client before the hitbox
        // and light packets.
        SchedulerUtils.syncDelayedTask(1L) {
            furnitureUUIDs.forEach { uuid ->
                val baseEntity = Bukkit.getEntity(uuid) as? ItemDisplay ?: return@forEach
                SchedulerUtils.foliaScheduler.runAtEntity(baseEntity) {
                    val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return@runAtEntity
                    packetManager.sendBarrierHitboxPacket(baseEntity, mechanic, player)
                    packetManager.sendLightMechanicPacket(baseEntity, mechanic, player)
                }
            }
        }
    }

    companion object {
        /**
         * Loaded by name through reflection. When the class cannot be found this is null, and
         * bossbar packets pass through unchanged.
         */
        private val bossbarOperationTypeClass = runCatching { Class.forName("net.minecraft.network.protocol.game.ClientboundBossEventPacket\$OperationType").asSubclass(Enum::class.java) }.getOrNull()

        /**
         * Used when a team packet has neither a team action nor a player action.
         */
        private const val EMPTY_TEAM_ACTION = 2
        /**
         * Read when the companion is initialized, so the server must already be running when this
         * class is first used.
         */
        private val registryAccess = MinecraftServer.getServer().registryAccess()
        private val decorator = RegistryFriendlyByteBuf.decorator(registryAccess)
        private val protocolInfo =  GameProtocols.CLIENTBOUND_TEMPLATE.bind(decorator)
        /**
         * Read once for the companion, so every handler shares this value regardless of later
         * changes to the setting.
         */
        private val handlePacketEvents = Settings.FORMAT_PACKET_EVENTS.toBool()
        /**
         * Built on first use. The vanilla wood and stone sound names are paired with the Nexo
         * sound names at the same index, and vanilla entries past the end of the Nexo list get no
         * mapping.
         */
        private val soundMapping by lazy {
            ConcurrentHashMap<String, ResourceLocation>().apply {
                BlockSounds.VANILLA_WOOD_SOUNDS.forEachIndexed { i, vanilla ->
                    BlockSounds.NEXO_WOOD_SOUNDS.getOrNull(i)?.let { put(vanilla, ResourceLocation.tryParse(it)) }
                }
                BlockSounds.VANILLA_STONE_SOUNDS.forEachIndexed { i, vanilla ->
                    BlockSounds.NEXO_STONE_SOUNDS.getOrNull(i)?.let { put(vanilla, ResourceLocation.tryParse(it)) }
                }
            }
        }

    }
}
