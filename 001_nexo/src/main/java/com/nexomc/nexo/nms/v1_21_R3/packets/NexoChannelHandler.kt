/*
 * Rewrites, drops or inspects the packets that pass through one player's Netty pipeline before
 * they move on. The init block fills a map from exact packet class to a function. Outbound packets
 * pass through it in write, and so do raw ByteBufs when packet-event formatting is on, after they
 * are decoded with the game protocol codec. Inbound packets pass through it in channelRead, and
 * both paths share transformPacket. A function that returns null drops the packet, and one that
 * throws leaves the packet as it was. Text and item rewriting is handed to per-player component,
 * item and merchant transformers, and furniture hitbox and light packets are resent from chunk and
 * block events through scheduled tasks.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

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
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundEntityHitboxPacket
import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundFurnitureBasePacket
import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundRemoveBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundRemoveFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundSendBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundSendFurnitureLightsPacket
import com.nexomc.nexo.utils.AdventureUtils
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.Quadruple
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.blocksounds.BlockSounds
import com.nexomc.nexo.utils.deserialize
import com.nexomc.nexo.utils.printOnFailure

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import io.netty.util.ReferenceCountUtil
import io.papermc.paper.adventure.AdventureComponent
import io.papermc.paper.adventure.PaperAdventure

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap

import java.util.Optional
import java.util.concurrent.ConcurrentHashMap

import kotlin.collections.getOrNull
import kotlin.jvm.optionals.getOrNull

import net.minecraft.core.Holder
import net.minecraft.core.NonNullList
import net.minecraft.core.component.DataComponents
import net.minecraft.network.FriendlyByteBuf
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
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.ServerLinks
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
 * One instance serves one player. Every setting read in the init block is read once when the
 * instance is built, so a later change to Settings does not alter which packet classes this
 * handler rewrites.
 */
class NexoChannelHandler(private val player: Player) : ChannelDuplexHandler() {

    companion object {
        /**
         * Used as the team method when the packet has neither a team action nor a player action.
         * Method 2 writes the team parameters without a player list, as the flags in the team
         * transformer show.
         */
        private const val EMPTY_TEAM_ACTION = 2

        /**
         * The nested OperationType enum is looked up by name through reflection. If the lookup
         * fails the value is null, and the boss bar transformer then returns every packet
         * unchanged.
         */
        private val bossbarOperationTypeClass: Class<out Enum<*>>? = runCatching {
            Class.forName("net.minecraft.network.protocol.game.ClientboundBossEventPacket\$OperationType").asSubclass(Enum::class.java)
        }.getOrNull()
        /**
         * Taken from the running server when the companion is first loaded, so this class must not
         * be touched before the server exists. The same registry access backs the scratch buffers
         * and the raw ByteBuf decoding.
         */
        private val registryAccess = MinecraftServer.getServer().registryAccess()
        private val decorator = RegistryFriendlyByteBuf.decorator(registryAccess)
        /**
         * Binds the clientbound game protocol to registry-aware buffers, which gives the codec
         * that write uses to turn raw outbound ByteBufs back into Packet objects.
         */
        private val protocolInfo = GameProtocols.CLIENTBOUND_TEMPLATE.bind(decorator)
        /**
         * Read once per class load. It decides whether write tries to decode ByteBuf messages at
         * all.
         */
        private val handlePacketEvents = Settings.FORMAT_PACKET_EVENTS.toBool()

        /**
         * Built on first access, which is the first remapped sound packet. Vanilla and Nexo sound
         * lists are paired by index, so vanilla entry i maps to Nexo entry i. Vanilla entries
         * beyond the end of the Nexo list get no mapping.
         */
        private val soundMapping: ConcurrentHashMap<String, ResourceLocation> by lazy {
            ConcurrentHashMap<String, ResourceLocation>().apply {
                // Wood sounds first, then stone sounds. A vanilla key that appears in both lists
                // keeps the stone mapping, because the later put overwrites the earlier one.
                BlockSounds.VANILLA_WOOD_SOUNDS.forEachIndexed { index, vanilla ->
                    BlockSounds.NEXO_WOOD_SOUNDS.getOrNull(index)?.let { this[vanilla] = ResourceLocation.tryParse(it) }
                }
                BlockSounds.VANILLA_STONE_SOUNDS.forEachIndexed { index, vanilla ->
                    BlockSounds.NEXO_STONE_SOUNDS.getOrNull(index)?.let { this[vanilla] = ResourceLocation.tryParse(it) }
                }
            }
        }
    }

    /**
     * The transformers are chained: items reuse the component transformer for their text, and
     * merchant offers reuse the item transformer.
     */
    val componentTransformer = ComponentTransformer(player)
    val itemTransformer = ItemTransformer(player, componentTransformer)
    val merchantTransformer = MerchantTransformer(player, itemTransformer)

    /**
     * Keyed by exact runtime class, because transformPacket looks up packet.javaClass. A subclass
     * does not inherit its parent's entry, which is why the Pos, Rot and PosRot variants are
     * registered one by one. Registering the same class twice keeps only the last function.
     */
    private val packetTransformers: MutableMap<Class<out Packet<*>>, (Packet<*>) -> Packet<*>?> = Object2ObjectOpenHashMap()

    init {
        // Ignored packets are passed through unchanged
        registerIgnored<ClientboundSetEntityMotionPacket>()
        // An ignored entry returns the packet itself, so the result is the same as having no entry
        // at all.
        registerIgnored<ClientboundEntityPositionSyncPacket>()
        registerIgnored<ClientboundRotateHeadPacket>()
        registerIgnored<ClientboundMoveEntityPacket>()
        registerIgnored<ClientboundMoveEntityPacket.Pos>()
        registerIgnored<ClientboundMoveEntityPacket.Rot>()
        registerIgnored<ClientboundMoveEntityPacket.PosRot>()
        registerIgnored<ClientboundSetTimePacket>()

        // Registered only when scoreboard formatting is off. When it is on, this entry is skipped
        // and the team transformer below is registered instead, so exactly one of the two exists.
        registerIgnored<ClientboundSetPlayerTeamPacket>(!Settings.FORMAT_SCOREBOARD.toBool())
        registerIgnored<ClientboundTabListPacket>(!Settings.FORMAT_TABLIST.toBool())

        // Recursive bundle: re-transform every sub-packet
        registerTransformer<ClientboundBundlePacket> { packet ->
            ClientboundBundlePacket(packet.subPackets().mapNotNull { transformPacket(it) } as MutableIterable<Packet<in ClientGamePacketListener>>)
        }
        // Only the right side of each link type's Either, the custom Component label, is
        // transformed. Links of a known built-in type pass through as they are.
        registerTransformer<ClientboundServerLinksPacket> { packet ->
            ClientboundServerLinksPacket(packet.links().map { entry ->
                ServerLinks.UntrustedEntry(entry.type().mapRight { transform(it) }, entry.link())
            })
        }

        // When scoreboard numbers are hidden, the number format is forced to BlankFormat whatever
        // the packet carried. Otherwise the packet's own optional format is kept.
        registerTransformer<ClientboundSetScorePacket>(Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            val numberFormat: Optional<NumberFormat> = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat()
            ClientboundSetScorePacket(
                packet.owner(),
                packet.objectiveName(),
                packet.score(),
                packet.display().map { transform(it) },
                numberFormat
            )
        }

        // Only methods 0 and 2 carry a display name, so any other method, or a missing name,
        // returns the packet untouched. The packet is rebuilt by writing its fields into a scratch
        // buffer in the codec's wire order and decoding them back, so the write order here must
        // match ClientboundSetObjectivePacket.STREAM_CODEC exactly.
        registerTransformer<ClientboundSetObjectivePacket>(Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            val displayName = packet.displayName
            // The return inside the if-expression leaves the lambda early, so the buffer below is
            // only allocated when there is a name to transform.
            val component = if ((packet.method != 0 && packet.method != 2) || displayName == null) return@registerTransformer packet
            else transform(displayName)
            val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)

            try {
                buf.writeUtf(packet.objectiveName)
                buf.writeByte(packet.method)

                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, component)
                buf.writeEnum(packet.renderType)

                val numberFormat: Optional<NumberFormat> = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat
                NumberFormatTypes.OPTIONAL_STREAM_CODEC.encode(buf, numberFormat)
                ClientboundSetObjectivePacket.STREAM_CODEC.decode(buf)
            } finally {
                // Released in finally, so a failing encode or decode does not leak the heap
                // buffer. The exception still reaches transformPacket, which then sends the
                // original packet.
                buf.release()
            }
        }

        // Without parameters the packet is passed on unchanged. The method byte comes from the
        // team action's ordinal, then the player action's, then EMPTY_TEAM_ACTION. Method 0 writes
        // both parameters and players, method 2 writes parameters only, methods 3 and 4 write
        // players only, and method 1 writes neither.
        registerTransformer<ClientboundSetPlayerTeamPacket>(Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            val parameters = packet.parameters.getOrNull() ?: return@registerTransformer packet
            val method = packet.teamAction?.ordinal ?: packet.playerAction?.ordinal ?: EMPTY_TEAM_ACTION
            val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)

            val shouldHavePlayerList = method == 0 || method == 3 || method == 4
            val shouldHaveParameters = method == 0 || method == 2

            try {
                buf.writeUtf(packet.name)
                buf.writeByte(method)

                if (shouldHaveParameters) {
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.displayName))
                    buf.writeByte(parameters.options)
                    // A null visibility or collision rule falls back to the name of the ALWAYS
                    // constant, so the string written is never null.
                    buf.writeUtf(parameters.nametagVisibility ?: Team.Visibility.ALWAYS.name)
                    buf.writeUtf(parameters.collisionRule ?: Team.CollisionRule.ALWAYS.name)
                    buf.writeEnum(parameters.color)
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.playerPrefix))
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.playerSuffix))
                }

                if (shouldHavePlayerList) {
                    val players = packet.players
                    buf.writeCollection(players, FriendlyByteBuf::writeUtf)
                }

                // Decodes from the start of the freshly written buffer, giving a new packet that
                // carries the transformed display name, prefix and suffix.
                ClientboundSetPlayerTeamPacket.STREAM_CODEC.decode(buf)
            } finally {
                buf.release()
            }
        }

        registerTransformer<ClientboundServerDataPacket> { packet ->
            ClientboundServerDataPacket(transform(packet.motd()), packet.iconBytes())
        }

        // Chat text is transformed first and glyph escapes are removed afterwards, so escaped
        // glyph tags are not turned into glyphs.
        registerTransformer<ClientboundDisguisedChatPacket>(Settings.FORMAT_CHAT.toBool()) { packet ->
            ClientboundDisguisedChatPacket(unescapeGlyphs(transform(packet.message())), packet.chatType())
        }
        // If unsigned content is present, it is transformed with formatPlainContents set to false.
        // Otherwise the signed body text is parsed into new unsigned content.
        registerTransformer<ClientboundPlayerChatPacket>(Settings.FORMAT_CHAT.toBool()) { packet ->
            val component = packet.unsignedContent()?.let { unescapeGlyphs(transform(it, false)) } ?: run {
                val content = packet.body().content()

                val parsedContent = when {
                    // The first branch wins: with standard tags enabled, any text containing "<"
                    // is parsed with deserialize even without glyph tags. Text with no glyph tag,
                    // placeholder or shift tag leaves the whole packet unchanged.
                    Settings.FORMAT_CHAT_STANDARD_TAGS.toBool() && packet.body().content().contains("<") -> deserialize(packet.body().content())
                    !Glyph.containsTagOrPlaceholder(content) && !ShiftTag.containsTag(content) -> return@registerTransformer packet
                    else -> AdventureUtils.NEXO_SERIALIZER.deserialize(packet.body().content())
                }

                PaperAdventure.asVanilla(parsedContent)
            }

            // Optional.get throws if the chat type holder has no key. transformPacket catches that
            // and sends the original packet.
            val chatTypeKey = packet.chatType().chatType().unwrapKey().get()
            val chatType = ChatType.bind(chatTypeKey, registryAccess, transform(packet.chatType().name()))
            // Sender, index, signature, body and filter mask are copied as they are. Only the
            // unsigned content and the bound chat type name change.
            ClientboundPlayerChatPacket(packet.sender(), packet.index(), packet.signature(), packet.body(), component, packet.filterMask(), chatType)
        }
        registerTransformer<ClientboundSystemChatPacket>(Settings.FORMAT_CHAT.toBool()) { packet ->
            ClientboundSystemChatPacket(unescapeGlyphs(transform(packet.content())), packet.overlay())
        }
        // Titles, subtitles, action bars, screen titles, disconnect reasons, the MOTD and the
        // resource pack prompt are rebuilt with their one text field transformed and every other
        // field copied.
        registerTransformer<ClientboundSetTitleTextPacket> { packet ->
            ClientboundSetTitleTextPacket(transform(packet.text()))
        }
        registerTransformer<ClientboundSetSubtitleTextPacket> { packet ->
            ClientboundSetSubtitleTextPacket(transform(packet.text()))
        }
        registerTransformer<ClientboundSetActionBarTextPacket> { packet ->
            ClientboundSetActionBarTextPacket(transform(packet.text()))
        }
        registerTransformer<ClientboundOpenScreenPacket> { packet ->
            ClientboundOpenScreenPacket(packet.containerId, packet.type, transform(packet.title))
        }

        // Registered only when tablist formatting is on. The ignore entry registered earlier
        // covers the opposite case.
        registerTransformer<ClientboundTabListPacket>(Settings.FORMAT_TABLIST.toBool()) { packet ->
            ClientboundTabListPacket(transform(packet.header()), transform(packet.footer()))
        }
        // The prompt is optional, and an empty prompt stays empty.
        registerTransformer<ClientboundResourcePackPushPacket> { packet ->
            ClientboundResourcePackPushPacket(packet.id(), packet.url(), packet.hash(), packet.required(), packet.prompt().map { transform(it) })
        }
        registerTransformer<ClientboundDisconnectPacket> { packet ->
            ClientboundDisconnectPacket(transform(packet.reason()))
        }
        // Each synced value goes through transformSynchedData. Values that are not text come back
        // as the same object.
        registerTransformer<ClientboundSetEntityDataPacket>(Settings.FORMAT_ENTITY_DATA.toBool()) { packet ->
            ClientboundSetEntityDataPacket(packet.id(), packet.packedItems().map { transformSynchedData(it) })
        }

        // Only the display name is transformed, and a null name stays null. Actions and every
        // other entry field are copied as they are.
        registerTransformer<ClientboundPlayerInfoUpdatePacket>(Settings.FORMAT_TABLIST.toBool()) { packet ->
            ClientboundPlayerInfoUpdatePacket(
                packet.actions(),
                packet.entries().map { entry ->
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
                })
        }
        // The packet is encoded into a scratch buffer and its UUID and operation enum are read
        // back. For ADD and UPDATE_NAME the name is then decoded, the buffer is cleared and
        // rewritten with the transformed name, and the result is decoded into a new packet. Every
        // other operation returns the original packet.
        registerTransformer<ClientboundBossEventPacket>(Settings.FORMAT_BOSSBAR.toBool()) { packet ->
            RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess).run {
                try {
                    ClientboundBossEventPacket.STREAM_CODEC.encode(this, packet)
                    val uuid = readUUID()
                    // This early return still runs the finally block, so the scratch buffer is
                    // released.
                    val operationTypeClass = bossbarOperationTypeClass ?: return@registerTransformer packet
                    val type = readEnum(operationTypeClass)

                    when (type.name) {
                        "ADD", "UPDATE_NAME" -> {
                            val displayName = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(this)
                            // Holds the rest of an ADD payload in wire order: progress, color,
                            // overlay and the flags byte. For UPDATE_NAME the value is null and
                            // nothing more is read.
                            val remaining = if (type.name == "ADD") Quadruple(readFloat(), readEnum(BossEvent.BossBarColor::class.java), readEnum(BossEvent.BossBarOverlay::class.java), readByte().toInt()) else null

                            // clear resets both indexes, so the rewrite reuses the same buffer
                            // from offset zero.
                            clear()

                            writeUUID(uuid)
                            writeEnum(type)
                            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(this, transform(displayName))

                            if (type.name == "ADD" && remaining != null) {
                                writeFloat(remaining.first as Float)
                                writeEnum(remaining.second as Enum<*>)
                                writeEnum(remaining.third as Enum<*>)
                                writeByte(remaining.fourth as Int)
                            }

                            // Any bytes left unread from the original encoding were discarded by
                            // clear, so the decoded packet holds only what was rewritten.
                            ClientboundBossEventPacket.STREAM_CODEC.decode(this)
                        }
                        else -> packet
                    }
                } finally {
                    release()
                }
            }
        }

        // These furniture packet types are swapped for the packet they carry before sending. The
        // carried packet is not looked up in the map again.
        registerTransformer<ClientboundFurnitureBasePacket>(transformer = ClientboundFurnitureBasePacket::metadataPacket)
        registerTransformer<ClientboundEntityHitboxPacket>(transformer = ClientboundEntityHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendBarrierHitboxPacket>(transformer = ClientboundSendBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveBarrierHitboxPacket>(transformer = ClientboundRemoveBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendFurnitureLightsPacket>(transformer = ClientboundSendFurnitureLightsPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveFurnitureLightsPacket>(transformer = ClientboundRemoveFurnitureLightsPacket::wrappedPacket)

        // Chunk interceptors to resend furniture hitboxes and lights for loaded chunks
        registerReader<ClientboundForgetLevelChunkPacket> { packet ->
            FurnitureFactory.instance()?.packetManager()?.also { packetManager ->
                packet.pos().run {
                    // When the client is told to forget a chunk that is still loaded in the
                    // player's world, furniture hitboxes and lights in that chunk are resent to
                    // this player.
                    if (player.world.isChunkLoaded(x, z)) handleChunkUpdate(this, packetManager)
                }
            }
        }
        // On every chunk sent to the client, hitboxes and lights for furniture in that chunk are
        // scheduled for resending, because the chunk data would otherwise show plain blocks at
        // those positions.
        registerReader<ClientboundLevelChunkWithLightPacket> { packet ->
            FurnitureFactory.instance()?.packetManager()?.also { packetManager ->
                ChunkPos(packet.x, packet.z).run {
                    if (player.world.isChunkLoaded(x, z)) handleChunkUpdate(this, packetManager)
                }
            }
        }

        // Light-block interactions for the furniture
        registerTransformer<ClientboundBlockUpdatePacket> { packet ->
            when {
                // Non-air updates pass. An air update at a known hitbox or light position is
                // dropped, so the client keeps the barrier or light block shown there.
                !packet.blockState.isAir -> packet
                IFurniturePacketManager.blockIsHitbox(Vector(packet.pos.x, packet.pos.y, packet.pos.z), player.world) -> null
                IFurniturePacketManager.blockIsLight(Vector(packet.pos.x, packet.pos.y, packet.pos.z), player.world) -> null
                else -> packet
            }
        }
        // The packet is forwarded unchanged. Air positions are collected so that hitboxes and
        // lights at those positions can be resent afterwards.
        registerReader<ClientboundSectionBlocksUpdatePacket> { packet ->
            FurnitureFactory.instance()?.packetManager()?.also { packetManager ->
                val modifiedPositions = LinkedHashSet<BlockLocation>()
                // runUpdates calls back once for each block in the section update. The set removes
                // duplicate positions and keeps their order.
                packet.runUpdates { pos, blockState ->
                    if (blockState.isAir) {
                        modifiedPositions.add(BlockLocation(pos.x, pos.y, pos.z))
                    }
                }

                if (modifiedPositions.isNotEmpty()) {
                    // Waits 2 ticks. The base entity is then found by its hitbox or its light
                    // position, and its packets are resent on that entity's scheduler. This call
                    // passes no player argument.
                    SchedulerUtils.syncDelayedTask(2) {
                        modifiedPositions.forEach {
                            val entity = IFurniturePacketManager.baseEntityFromHitbox(it, player.world)
                                ?: IFurniturePacketManager.baseEntityFromLight(it, player.world)
                            entity?.let { SchedulerUtils.foliaScheduler.runAtEntity(entity) {
                                NexoFurniture.furnitureMechanic(entity)?.also {
                                    packetManager.sendBarrierHitboxPacket(entity, it)
                                    packetManager.sendLightMechanicPacket(entity, it)
                                }
                            } }
                        }
                    }
                }
            }
        }

        // Pick-block on furniture hitboxes
        registerReader<ServerboundPickItemFromBlockPacket> { packet ->
            val loc = BlockLocation(packet.pos().x, packet.pos().y, packet.pos().z)
            // The mechanic comes from the hitbox at the picked position. The packet is still
            // forwarded to the server, because a reader always returns it.
            val mechanic = IFurniturePacketManager.mechanicFromHitbox(loc)
            NexoItems.itemFromId(mechanic?.itemID)?.build().run { handlePickItem(mechanic, this) }
        }
        registerReader<ServerboundPickItemFromEntityPacket> { packet ->
            val mechanic = IFurniturePacketManager.mechanicFromHitbox(packet.id())
            NexoItems.itemFromId(mechanic?.itemID)?.build().run { handlePickItem(mechanic, this) }
        }

        // Custom Sounds
        val customSounds = FurnitureFactory.instance()?.customSounds == true || CustomBlockFactory.instance()?.customSounds?.enabled == true
        // Registered only if either factory has custom sounds enabled. A factory that does not
        // exist counts as disabled.
        registerTransformer<ClientboundSoundPacket>(customSounds) { packet ->
            val originalSound = packet.sound.unwrap().right().getOrNull() ?: return@registerTransformer packet
            val newSound = soundMapping[originalSound.location().toString()] ?: return@registerTransformer packet
            // A fixed range on the original sound is kept on the new event. Without one, a
            // variable-range event is created.
            val newSoundEvent = originalSound.fixedRange().getOrNull()?.let { Holder.direct(
                SoundEvent.createFixedRangeEvent(newSound, it.toFloat())
                ?: SoundEvent.createVariableRangeEvent(newSound))
            } ?: Holder.direct(SoundEvent.createVariableRangeEvent(newSound))

            // Every other field of the packet is copied, so only the sound identity changes.
            ClientboundSoundPacket(newSoundEvent, packet.source, packet.x, packet.y, packet.z, packet.volume, packet.pitch, packet.seed)
        }

        // Slot, cursor, content and merchant packets have their item stacks passed to the item
        // transformer when item formatting is on.
        registerTransformer<ClientboundContainerSetSlotPacket>(Settings.FORMAT_ITEMS.toBool()) { packet ->
            ClientboundContainerSetSlotPacket(packet.containerId, packet.stateId, packet.slot, transform(packet.item))
        }
        registerTransformer<ClientboundContainerSetContentPacket>(Settings.FORMAT_ITEMS.toBool()) { packet ->
            ClientboundContainerSetContentPacket(
                packet.containerId,
                packet.stateId,
                NonNullList.create<ItemStack?>().apply {
                    // The anvil check runs for each item. The item whose Bukkit stack equals the
                    // anvil's first item is transformed with its stored original rename. That
                    // rename is read from the PublicBukkitValues custom data under the Glyph key,
                    // and an empty string counts as absent.
                    packet.items.forEach { item ->
                        val inventory = player.openInventory.topInventory as? AnvilInventory
                        if (inventory == null || inventory.firstItem != item.bukkitStack) add(transform(item))
                        else add(transform(item, item.get(DataComponents.CUSTOM_DATA)?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()?.getCompound("PublicBukkitValues")?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeUnless(String::isEmpty)))
                    }
                },
                transform(packet.carriedItem)
            )
        }
        registerTransformer<ClientboundSetCursorItemPacket>(Settings.FORMAT_ITEMS.toBool()) { packet ->
            ClientboundSetCursorItemPacket(transform(packet.contents()))
        }
        registerTransformer<ClientboundMerchantOffersPacket>(Settings.FORMAT_ITEMS.toBool()) { packet ->
            ClientboundMerchantOffersPacket(
                packet.containerId,
                transform(packet.offers),
                packet.villagerLevel,
                packet.villagerXp,
                packet.showProgress(),
                packet.canRestock()
            )
        }

    }

    // ---------------------------------------------------------------------------------------------------------------------------

    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise?) {
        // A Packet whose transform returns null is never written. The early return skips
        // super.write altogether.
        super.write(ctx, when {
            msg is Packet<*> -> transformPacket(msg) ?: return
            // retainedDuplicate gives the decoder its own reader index plus a reference of its
            // own, so a failed decode leaves msg unread. On success msg is released and the new
            // packet is written. On failure msg itself is written. The duplicate is released on
            // every path.
            msg is ByteBuf && handlePacketEvents -> msg.retainedDuplicate().let { buf ->
                runCatching {
                    val registryBuf = RegistryFriendlyByteBuf(buf, registryAccess)
                    val packet = protocolInfo.codec().decode(registryBuf) as Packet<*>

                    // A null result drops the message: both references are released and write
                    // returns without forwarding anything.
                    transformPacket(packet) ?: run {
                        ReferenceCountUtil.release(msg)
                        ReferenceCountUtil.release(buf)
                        return
                    }
                }.onSuccess { ReferenceCountUtil.release(msg) }.getOrElse { msg }
                    .also { ReferenceCountUtil.release(buf) }
            }
            else -> msg
        }, promise)
    }

    /**
     * Inbound packets run through the same map, so readers see serverbound packets such as
     * pick-item. A null result stops the packet here.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        if (msg !is Packet<*>) super.channelRead(ctx, msg)
        else transformPacket(msg)?.also { super.channelRead(ctx, it) }
    }

    /**
     * With condition false nothing is registered, and any earlier entry for that class stays. The
     * cast is safe because the key is the reified class itself.
     */
    private inline fun <reified T: Packet<*>> registerTransformer(condition: Boolean = true, noinline transformer: (T) -> Packet<*>?) {
        if (condition) packetTransformers[T::class.java] = { transformer(it as T) }
    }

    /**
     * A reader only looks at the packet and always returns the same instance, so it can never drop
     * or replace it.
     */
    private inline fun <reified T: Packet<*>> registerReader(condition: Boolean = true, noinline reader: (T) -> Unit) {
        if (condition) packetTransformers[T::class.java] = {
            reader(it as T)
            it
        }
    }

    private inline fun <reified T: Packet<*>> registerIgnored(condition: Boolean = true) {
        if (condition) packetTransformers[T::class.java] = { it }
    }

    /**
     * No entry means the packet goes on unchanged. A throwing transformer is logged and the
     * original packet is returned, so null comes back only when a transformer returns null on
     * purpose.
     */
    fun transformPacket(packet: Packet<*>): Packet<*>? {
        val transformer = packetTransformers[packet.javaClass] ?: return packet
        return runCatching { transformer(packet) }.printOnFailure(true).getOrDefault(packet)
    }

    /**
     * formatPlainContents defaults to true. Only unsigned player chat content passes false.
     */
    private fun transform(component: Component, formatPlainContents: Boolean = true): Component {
        return componentTransformer.transform(component, formatPlainContents)
    }

    private fun unescapeGlyphs(component: Component): Component
        = componentTransformer.unescapeGlyphs(component)


    private fun transform(itemStack: ItemStack): ItemStack {
        return itemTransformer.transform(itemStack)
    }

    private fun transform(itemStack: ItemStack, originalName: String?): ItemStack {
        return itemTransformer.transform(itemStack, originalName)
    }

    private fun transform(offers: MerchantOffers): MerchantOffers {
        return merchantTransformer.transform(offers)
    }

    // ---------------------------------------------------------------------------------------------------------------------------

    @Suppress("UNCHECKED_CAST")
    private fun <T> transformSynchedData(data: SynchedEntityData.DataValue<T>): SynchedEntityData.DataValue<T> {
        // Paper's AdventureComponent wrappers go through GlyphHandlers and keep their original
        // serializer. Plain vanilla Components use the component transformer and are tagged
        // COMPONENT or OPTIONAL_COMPONENT. An empty Optional or any other value returns the same
        // DataValue.
        return when (val value = data.value()) {
            is AdventureComponent -> SynchedEntityData.DataValue<T>(data.id(), data.serializer() as EntityDataSerializer<@UnsafeVariance T>, AdventureComponent(GlyphHandlers.transformGlyphs(value.`adventure$component`())) as @UnsafeVariance T)
            is Component -> SynchedEntityData.DataValue<T>(data.id(), EntityDataSerializers.COMPONENT as EntityDataSerializer<@UnsafeVariance T>, transform(value) as @UnsafeVariance T)
            is Optional<*> -> {
                when (val comp = value.getOrNull()) {
                    is AdventureComponent -> SynchedEntityData.DataValue<T>(data.id(), data.serializer() as EntityDataSerializer<@UnsafeVariance T>, Optional.of(AdventureComponent(GlyphHandlers.transformGlyphs(comp.`adventure$component`()))) as @UnsafeVariance T)
                    is Component -> SynchedEntityData.DataValue<T>(data.id(), EntityDataSerializers.OPTIONAL_COMPONENT as EntityDataSerializer<@UnsafeVariance T>, Optional.of(transform(comp)) as @UnsafeVariance T)
                    else -> data
                }
            }
            else -> data
        }
    }

    /**
     * Returns at once unless both the mechanic and its built item exist. A hotbar slot already
     * holding the same Nexo id is selected first. Only creative players are then given the item:
     * in the held slot if it is empty, otherwise in the first empty hotbar slot, which becomes
     * selected. For example, slot 3 held with stone and slot 5 empty gives the item to slot 5 and
     * selects it. A full hotbar gets nothing.
     */
    private fun handlePickItem(mechanic: FurnitureMechanic?, item: org.bukkit.inventory.ItemStack?) {
        mechanic ?: return
        item ?: return

        val inventory = player.inventory
        val currentHeld = inventory.heldItemSlot

        // Slots 0 through 8 are the hotbar. The first match wins and nothing is added.
        for (i in 0..8) {
            if (NexoItems.idFromItem(inventory.getItem(i)) != mechanic.itemID) continue
            inventory.heldItemSlot = i
            return
        }

        if (player.gameMode != GameMode.CREATIVE) return
        val item2 = inventory.getItem(currentHeld)

        if (item2 == null || item2.isEmpty) {
            inventory.setItem(currentHeld, item)
            return
        } else {
            for (i in 0..8) {
                val emptyItem = inventory.getItem(i)
                if (emptyItem == null || emptyItem.isEmpty) {
                    inventory.setItem(i, item)
                    inventory.heldItemSlot = i
                    return
                }
            }
        }
    }

    /**
     * Collects base-entity UUIDs that have a loaded barrier hitbox or light location in the
     * player's world inside the given chunk. Shifting block coordinates right by 4 gives chunk
     * coordinates, so block (37, -5) falls in chunk (2, -1). Joining the two key sets removes
     * UUIDs found in both maps.
     */
    private fun handleChunkUpdate(chunkPos: ChunkPos, packetManager: IFurniturePacketManager) {
        val worldUid = player.world.uid

        val baseUuids = (
                IFurniturePacketManager.barrierHitboxLocationMap.filterValues { locations ->
                    locations.any { loc ->
                        BlockHelpers.isLoaded(loc) && loc.world.uid == worldUid &&
                                ChunkPos(loc.blockX shr 4, loc.blockZ shr 4) == chunkPos
                    }
                }.keys +
                IFurniturePacketManager.lightLocationMap.filterValues { locations ->
                    locations.any { loc ->
                        BlockHelpers.isLoaded(loc) && loc.world.uid == worldUid &&
                                ChunkPos(loc.blockX shr 4, loc.blockZ shr 4) == chunkPos
                    }
                }.keys
        )

        // With nothing to resend, no task is scheduled.
        if (baseUuids.isEmpty()) return

        // After one tick each UUID is resolved. Entities that are missing or are not ItemDisplay
        // are skipped, and the rest have their packets sent to this player only, on their own
        // entity scheduler.
        SchedulerUtils.syncDelayedTask(1) {
            for (uuid in baseUuids) {
                val entity = Bukkit.getEntity(uuid) as? ItemDisplay ?: continue
                SchedulerUtils.foliaScheduler.runAtEntity(entity) {
                    NexoFurniture.furnitureMechanic(entity)?.let { mechanic ->
                        packetManager.sendBarrierHitboxPacket(entity, mechanic, player)
                        packetManager.sendLightMechanicPacket(entity, mechanic, player)
                    }
                }
            }
        }
    }

}
