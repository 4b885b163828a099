/*
 * Rewrites Minecraft packets passing through one player's Netty channel so that text, items,
 * sounds and furniture packets reach the client in their formatted form, and watches some packets
 * for furniture side effects. When the handler is built, the init block fills packetTransformers,
 * a map from exact packet class to a function, choosing entries from the Settings flags read at
 * that moment. write() sends each outgoing packet through transformPacket, and also a raw ByteBuf
 * once it is decoded with the clientbound game protocol, if packet-events formatting is on;
 * channelRead does the same for incoming packets. A transformer returns a new packet, the same
 * packet, or null to drop it. Text goes to ComponentTransformer, and items go to the lazily built
 * ItemTransformer, which needs the player to be online when it is first used.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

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
import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundEntityHitboxPacket
import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundFurnitureBasePacket
import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundRemoveBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundRemoveFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundSendBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundSendFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_21_R6.packets.transformers.ComponentTransformer
import com.nexomc.nexo.nms.v1_21_R6.packets.transformers.DialogTransformer
import com.nexomc.nexo.nms.v1_21_R6.packets.transformers.ItemTransformer
import com.nexomc.nexo.nms.v1_21_R6.packets.transformers.MerchantTransformer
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
import io.papermc.paper.adventure.AdventureComponent
import io.papermc.paper.adventure.PaperAdventure
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import java.util.Locale
import java.util.Optional
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.optionals.getOrNull
import net.minecraft.network.chat.Component
import net.minecraft.core.Holder
import net.minecraft.core.NonNullList
import net.minecraft.core.RegistryAccess
import net.minecraft.core.component.DataComponents
import net.minecraft.network.ProtocolInfo
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.chat.numbers.BlankFormat
import net.minecraft.network.chat.numbers.NumberFormat
import net.minecraft.network.chat.numbers.NumberFormatTypes
import net.minecraft.network.syncher.EntityDataSerializer
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket
import net.minecraft.network.protocol.common.ClientboundServerLinksPacket
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket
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
import net.minecraft.server.MinecraftServer
import net.minecraft.server.ServerLinks
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.BossEvent
import net.minecraft.world.item.trading.MerchantOffers
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.scores.Team
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.AnvilInventory
import org.bukkit.util.Vector
import net.minecraft.resources.ResourceLocation

/**
 * One instance serves one connection and is tied to a player UUID and a locale. The locale is
 * handed to every text and item transformer built below, so all rewritten content for this channel
 * uses the same language.
 */
class NexoChannelHandler(
    private val uuid: UUID,
    val locale: Locale
) : ChannelDuplexHandler() {

    /**
     * Built eagerly because it only needs the locale. The item, merchant and dialog transformers
     * below all reuse this instance.
     */
    val componentTransformer = ComponentTransformer(locale)
    /**
     * Lazy, and applies player!! on its first use, so the first packet needing item formatting
     * must arrive after Bukkit can resolve the UUID; once created it keeps that Player reference.
     */
    val itemTransformer: ItemTransformer by lazy { ItemTransformer(player!!, locale, componentTransformer) }
    /**
     * Wraps the item transformer, so building it also forces itemTransformer.
     */
    val merchantTransformer: MerchantTransformer by lazy { MerchantTransformer(itemTransformer) }
    /**
     * Depends on both the component and the item transformer, so showing a dialog also forces
     * itemTransformer and its player requirement.
     */
    val dialogTransformer: DialogTransformer by lazy { DialogTransformer(componentTransformer, itemTransformer) }
    /**
     * Keyed by the exact runtime class, so subclasses need their own entries. Registering a class
     * a second time replaces the earlier function.
     */
    val packetTransformers: MutableMap<Class<out Packet<*>>, (Packet<*>) -> Packet<*>?> = Object2ObjectOpenHashMap()
    /**
     * Resolved on demand and cached once found; until Bukkit knows the UUID, each read returns
     * null and tries again.
     */
    var player: Player? = null
        get() {
            // Keeps an already found player and looks up the UUID only while the field is still
            // null.
            field = field ?: Bukkit.getPlayer(uuid)
            return field
        }
        private set

    init {
        // Packets that are only ignored
        registerIgnored<ClientboundSetEntityMotionPacket>()
        registerIgnored<ClientboundEntityPositionSyncPacket>()
        registerIgnored<ClientboundRotateHeadPacket>()
        registerIgnored<ClientboundMoveEntityPacket>()
        registerIgnored<ClientboundMoveEntityPacket.Pos>()
        registerIgnored<ClientboundMoveEntityPacket.Rot>()
        registerIgnored<ClientboundMoveEntityPacket.PosRot>()
        registerIgnored<ClientboundSetTimePacket>()
        // The flags here are the negation of the ones guarding the team and tab list transformers
        // below, so each class gets either this identity entry or a real transformer.
        registerIgnored<ClientboundSetPlayerTeamPacket>(!Settings.FORMAT_SCOREBOARD.toBool())
        registerIgnored<ClientboundTabListPacket>(!Settings.FORMAT_TABLIST.toBool())

        // Transforms every sub-packet through the same map. Sub-packets whose transformer returns
        // null are removed by mapNotNull, and a new bundle is built from the rest.
        registerTransformer<ClientboundBundlePacket> { packet ->
            @Suppress("UNCHECKED_CAST")
            val subPackets = packet.subPackets().mapNotNull { transformPacket(it) } as List<Packet<in ClientGamePacketListener>>
            return@registerTransformer ClientboundBundlePacket(subPackets)
        }

        // A link label is either a known type or a custom Component; mapRight transforms only the
        // custom Component case and leaves known types as they are.
        registerTransformer<ClientboundServerLinksPacket> { packet ->
            val links = packet.links().map { entry ->
                ServerLinks.UntrustedEntry(entry.type().mapRight { transform(it) }, entry.link())
            }
            return@registerTransformer ClientboundServerLinksPacket(links)
        }

        if (Settings.FORMAT_SCOREBOARD.toBool()) {
            // Copies the score update but transforms its optional display text. When
            // HIDE_SCOREBOARD_NUMBERS is set, the number format is replaced with BlankFormat.
            registerTransformer<ClientboundSetScorePacket> { packet ->
                val format: Optional<NumberFormat> = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat
                return@registerTransformer ClientboundSetScorePacket(
                    packet.owner(),
                    packet.objectiveName(),
                    packet.score(),
                    packet.display().map { transform(it) },
                    format
                )
            }
        }

        if (Settings.FORMAT_SCOREBOARD.toBool()) {
            // Only ADD and CHANGE carry a display name, so other methods, such as remove, pass
            // through untouched.
            registerTransformer<ClientboundSetObjectivePacket> { packet ->
                if (packet.method != ClientboundSetObjectivePacket.METHOD_ADD && packet.method != ClientboundSetObjectivePacket.METHOD_CHANGE) return@registerTransformer packet

                packet.displayName?.let { displayName ->
                    val transformedDisplayName = transform(displayName)
                    // The packet is rebuilt by writing its fields in wire order (name, method,
                    // title, render type, number format) and decoding them with the packet's own
                    // codec; a different order or a missing field would make decode read the wrong
                    // bytes.
                    val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
                    try {
                        buffer.writeUtf(packet.objectiveName)
                        buffer.writeByte(packet.method)
                        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transformedDisplayName)
                        buffer.writeEnum(packet.renderType)
                        val format: Optional<NumberFormat> = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat
                        NumberFormatTypes.OPTIONAL_STREAM_CODEC.encode(buffer, format)
                        return@registerTransformer ClientboundSetObjectivePacket.STREAM_CODEC.decode(buffer)
                    } finally {
                        // Releases the pooled-free heap buffer even when encoding or decoding
                        // throws. Any exception then reaches transformPacket, which keeps the
                        // original packet.
                        buffer.release()
                    }
                } ?: packet
            }
        }

        if (Settings.FORMAT_SCOREBOARD.toBool()) {
            registerTransformer<ClientboundSetPlayerTeamPacket> { packet ->
                val parameters = packet.parameters.getOrNull() ?: return@registerTransformer packet
                // The wire byte is taken from the ordinal of whichever action is set. With neither
                // set, EMPTY_TEAM_ACTION (2) is used, which writes parameters but no player list.
                val method = packet.teamAction?.ordinal ?: packet.playerAction?.ordinal ?: EMPTY_TEAM_ACTION

                val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
                // Mode 0 writes both parameters and players, 2 writes only parameters, and 3 or 4
                // write only players. Mode 1 writes neither, though it is never reached here
                // because a packet with parameters returned earlier.
                val shouldHavePlayerList = method == 0 || method == 3 || method == 4
                val shouldHaveParameters = method == 0 || method == 2

                try {
                    buffer.writeUtf(packet.name)
                    buffer.writeByte(method)

                    if (shouldHaveParameters) {
                        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(parameters.displayName))
                        buffer.writeByte(parameters.options)
                        // Nametag visibility and collision rule default to ALWAYS when null so
                        // that the codec always has a value to write.
                        Team.Visibility.STREAM_CODEC.encode(buffer, parameters.nametagVisibility ?: Team.Visibility.ALWAYS)
                        Team.CollisionRule.STREAM_CODEC.encode(buffer, parameters.collisionRule ?: Team.CollisionRule.ALWAYS)
                        buffer.writeEnum(parameters.color)
                        // Prefix and suffix are transformed the same way as the display name,
                        // which lets glyphs and tags show in nametags and on the tab list.
                        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(parameters.playerPrefix))
                        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(parameters.playerSuffix))
                    }

                    if (shouldHavePlayerList) {
                        // Each player name is written as a UTF string after a length prefix, which
                        // matches what decode expects for these modes.
                        buffer.writeCollection(packet.players) { buf, playerName -> buf.writeUtf(playerName) }
                    }

                    return@registerTransformer ClientboundSetPlayerTeamPacket.STREAM_CODEC.decode(buffer)
                } finally {
                    buffer.release()
                }
            }
        }

        // Transforms the server list MOTD and keeps the icon bytes unchanged.
        registerTransformer<ClientboundServerDataPacket> { packet ->
            return@registerTransformer ClientboundServerDataPacket(transform(packet.motd()), packet.iconBytes())
        }

        if (Settings.FORMAT_CHAT.toBool()) {
            // Transforms the message, then unescapes glyphs, so escaped glyph tags end up as their
            // literal text and not as icons.
            registerTransformer<ClientboundDisguisedChatPacket> { packet ->
                return@registerTransformer ClientboundDisguisedChatPacket(unescapeGlyphs(transform(packet.message())), packet.chatType())
            }
        }


        if (Settings.FORMAT_CHAT.toBool()) {
            registerTransformer<ClientboundPlayerChatPacket> { packet ->
                // Without unsigned content, only bodies containing tags or glyphs are formatted
                val component = packet.unsignedContent?.let { content -> unescapeGlyphs(transform(content, false)) }
                    ?: run {
                        // Standard tags are parsed only when the setting is on and the body has a
                        // '<'. Otherwise the body is parsed with the Nexo serializer only if it
                        // holds a glyph tag, placeholder or shift tag, and any other body leaves
                        // the packet unchanged.
                        val nmsComp = if (Settings.FORMAT_CHAT_STANDARD_TAGS.toBool() && packet.body().content().contains("<")) packet.body().content().deserialize()
                        else if (Glyph.containsTagOrPlaceholder(packet.body().content()) || ShiftTag.containsTag(packet.body().content())) AdventureUtils.NEXO_SERIALIZER.deserialize(packet.body().content())
                        else return@registerTransformer packet
                        PaperAdventure.asVanilla(nmsComp)
                    }

                // Rebinds the chat type with a transformed sender name. unwrapKey().get() needs
                // the chat type to be a registered holder with a key.
                val newChatType =
                    ChatType.bind(packet.chatType().chatType.unwrapKey().get(), registryAccess, transform(packet.chatType().name))

                // Signature, body and filter mask are copied untouched; the formatted text goes
                // only into the unsigned-content slot.
                ClientboundPlayerChatPacket(
                    packet.globalIndex(),
                    packet.sender(),
                    packet.index(),
                    packet.signature(),
                    packet.body(),
                    component,
                    packet.filterMask(),
                    newChatType
                )
            }
        }

        if (Settings.FORMAT_CHAT.toBool()) {
            // The overlay flag is kept, so action-bar style system messages stay overlays after
            // they are transformed.
            registerTransformer<ClientboundSystemChatPacket> { packet ->
                return@registerTransformer ClientboundSystemChatPacket(unescapeGlyphs(transform(packet.content())), packet.overlay())
            }
        }

        registerTransformer<ClientboundSetTitleTextPacket> { packet ->
            return@registerTransformer ClientboundSetTitleTextPacket(transform(packet.text))
        }

        registerTransformer<ClientboundSetSubtitleTextPacket> { packet ->
            return@registerTransformer ClientboundSetSubtitleTextPacket(transform(packet.text))
        }

        registerTransformer<ClientboundSetActionBarTextPacket> { packet ->
            return@registerTransformer ClientboundSetActionBarTextPacket(transform(packet.text()))
        }

        // The title of every opened container is transformed; the container id and menu type are
        // kept unchanged.
        registerTransformer<ClientboundOpenScreenPacket> { packet ->
            return@registerTransformer ClientboundOpenScreenPacket(packet.containerId, packet.type, transform(packet.title))
        }

        if (Settings.FORMAT_TABLIST.toBool()) {
            // Registered only when tab list formatting is on; otherwise the identity entry above
            // applies.
            registerTransformer<ClientboundTabListPacket> { packet ->
                return@registerTransformer ClientboundTabListPacket(transform(packet.header()), transform(packet.footer()))
            }
        }

        // Only the optional prompt text is transformed. The id, url, hash and required flag are
        // copied as they are.
        registerTransformer<ClientboundResourcePackPushPacket> { packet ->
            return@registerTransformer ClientboundResourcePackPushPacket(
                packet.id(),
                packet.url(),
                packet.hash(),
                packet.required(),
                packet.prompt().map { transform(it) }
            )
        }

        // Disconnect reasons are always transformed, whatever the settings say.
        registerTransformer<ClientboundDisconnectPacket> { packet ->
            return@registerTransformer ClientboundDisconnectPacket(transform(packet.reason()))
        }

        if (Settings.FORMAT_ENTITY_DATA.toBool()) {
            // Each synced entity value goes through transformSynchedData, so only component-valued
            // entries change and the entity id is kept.
            registerTransformer<ClientboundSetEntityDataPacket> { packet ->
                return@registerTransformer ClientboundSetEntityDataPacket(packet.id(), packet.packedItems().map { transformSynchedData(it) })
            }
        }

        if (Settings.FORMAT_TABLIST.toBool()) {
            // The action set is reused as it is. In each entry only the display name is
            // transformed, and a null display name stays null.
            registerTransformer<ClientboundPlayerInfoUpdatePacket> { packet ->
                val actions = packet.actions()
                val entries = packet.entries().map {
                    ClientboundPlayerInfoUpdatePacket.Entry(
                        it.profileId(), it.profile(), it.listed(), it.latency(), it.gameMode(),
                        it.displayName()?.let { displayName -> transform(displayName) }, it.showHat(), it.listOrder(), it.chatSession()
                    )
                }
                return@registerTransformer ClientboundPlayerInfoUpdatePacket(actions, entries)
            }
        }

        if (Settings.FORMAT_BOSSBAR.toBool()) {
            registerTransformer<ClientboundBossEventPacket> { packet ->
                // Create a new buffer to manipulate the packet data
                val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
                try {
                    // Encode the packet so its fields can be read back
                    ClientboundBossEventPacket.STREAM_CODEC.encode(buffer, packet)
                    val uuid = buffer.readUUID()
                    // If the OperationType class was not found when the companion loaded, the
                    // transformer stops here and returns the original packet.
                    val operation = buffer.readEnum(bossbarOperationTypeClass ?: return@registerTransformer packet)

                    // Only handle ADD or UPDATE_NAME operations
                    if (operation.name != "ADD" && operation.name != "UPDATE_NAME") {
                        return@registerTransformer packet // Return original packet if not ADD/UPDATE_NAME
                    }

                    // Read additional data specific to the operation
                    val title = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer)

                    // Read progress, color, overlay, and flags only for ADD operation
                    val addData = if (operation.name == "ADD") {
                        Quadruple(
                            buffer.readFloat(),
                            buffer.readEnum(BossEvent.BossBarColor::class.java),
                            buffer.readEnum(BossEvent.BossBarOverlay::class.java),
                            buffer.readByte().toInt()
                        )
                    } else null

                    // Reset the buffer and write the updated data back
                    buffer.clear()
                    buffer.writeUUID(uuid)
                    buffer.writeEnum(operation)

                    // Write the transformed title
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, transform(title))

                    // Write additional data for ADD operation
                    if (operation.name == "ADD" && addData != null) {
                        // The stored values are cast back to their original types so they are
                        // written in the same order and width they were read in.
                        buffer.writeFloat(addData.first as Float)
                        buffer.writeEnum(addData.second)
                        buffer.writeEnum(addData.third)
                        buffer.writeByte(addData.fourth as Int)
                    }

                    // Decode the packet from the buffer to produce the modified packet
                    return@registerTransformer ClientboundBossEventPacket.STREAM_CODEC.decode(buffer)
                } finally {
                    // Release the buffer to free resources
                    buffer.release()
                }
            }
        }


        // Dialogs are always transformed; the dialog transformer handles both text and item
        // contents.
        registerTransformer<ClientboundShowDialogPacket> { packet ->
            return@registerTransformer ClientboundShowDialogPacket(dialogTransformer.transform(packet.dialog()))
        }

        if (Settings.FORMAT_ITEMS.toBool()) {
            // Only the slot's item is transformed; container id, state id and slot index are
            // copied.
            registerTransformer<ClientboundContainerSetSlotPacket> { packet ->
                return@registerTransformer ClientboundContainerSetSlotPacket(
                    packet.containerId,
                    packet.stateId,
                    packet.slot,
                    transform(packet.item)
                )
            }
        }

        if (Settings.FORMAT_ITEMS.toBool()) {
            registerTransformer<ClientboundContainerSetContentPacket> { packet ->
                return@registerTransformer ClientboundContainerSetContentPacket(
                    packet.containerId(),
                    packet.stateId(),
                    NonNullList.create<net.minecraft.world.item.ItemStack>().apply {
                        // Every stack equal to the anvil's first item, not only slot 0, is
                        // transformed with the rename stored under PublicBukkitValues. If that
                        // rename is missing or empty, the stack is transformed with a null name.
                        // The open inventory is read again for each item. The carried item is
                        // transformed as well.
                        packet.items().forEach {
                            // The branch is chosen per item: for example, if the anvil's first
                            // item is a renamed sword and slot 5 holds an equal sword, slot 5 also
                            // goes through the rename lookup.
                            add(
                                when (val inv = player?.openInventory?.topInventory) {
                                    // The first anvil item is transformed with its original rename, if it has one
                                    is AnvilInventory -> {
                                        // Items that differ from the anvil's first item take the
                                        // plain item path, so only the stack being renamed keeps
                                        // the text the player typed.
                                        if (inv.firstItem != it.bukkitStack) transform(it)
                                        else (it.get(DataComponents.CUSTOM_DATA))
                                            ?.takeIf { tag -> tag.contains("PublicBukkitValues") }
                                            ?.copyTag()?.getCompound("PublicBukkitValues")?.getOrNull()
                                            ?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.getOrNull()
                                            ?.takeIf { rename -> rename.isNotEmpty() }
                                            ?.let { rename -> transform(it, rename) }
                                            ?: transform(it, null)
                                    }

                                    else -> transform(it)
                                }
                            )
                        }
                    },
                    transform(packet.carriedItem())
                )
            }
        }

        if (Settings.FORMAT_ITEMS.toBool()) {
            registerTransformer<ClientboundSetCursorItemPacket> { packet ->
                return@registerTransformer ClientboundSetCursorItemPacket(transform(packet.contents()))
            }
        }

        if (Settings.FORMAT_ITEMS.toBool()) {
            // Offers are delegated to MerchantTransformer; villager level, xp and flags are
            // copied.
            registerTransformer<ClientboundMerchantOffersPacket> { packet ->
                return@registerTransformer ClientboundMerchantOffersPacket(
                    packet.containerId,
                    transform(packet.offers),
                    packet.villagerLevel,
                    packet.villagerXp,
                    packet.showProgress(),
                    packet.canRestock()
                )
            }
        }

        // Each furniture packet class is replaced by the vanilla packet it wraps.
        registerTransformer<ClientboundFurnitureBasePacket>(transformer = ClientboundFurnitureBasePacket::metadataPacket)
        // These entries are unconditional, so the wrapper classes never reach the client encoder
        // in their own form.
        registerTransformer<ClientboundEntityHitboxPacket>(transformer = ClientboundEntityHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendBarrierHitboxPacket>(transformer = ClientboundSendBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveBarrierHitboxPacket>(transformer = ClientboundRemoveBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendFurnitureLightsPacket>(transformer = ClientboundSendFurnitureLightsPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveFurnitureLightsPacket>(transformer = ClientboundRemoveFurnitureLightsPacket::wrappedPacket)

        // Readers pass the packet on unchanged and only schedule side effects; without a furniture
        // packet manager they do nothing.
        registerReader<ClientboundForgetLevelChunkPacket> { packet ->
            val packetManager = FurnitureFactory.instance()?.packetManager() ?: return@registerReader
            // Hitboxes are sent again only when the server still has the chunk loaded in the
            // player's current world.
            if (player?.world?.isChunkLoaded(packet.pos().x, packet.pos().z) == true)
                handleChunkUpdate(packet.pos(), packetManager)
        }

        // A chunk being sent can overwrite client-side barrier and light blocks, so the furniture
        // in that chunk is sent again.
        registerReader<ClientboundLevelChunkWithLightPacket> { packet ->
            val packetManager = FurnitureFactory.instance()?.packetManager() ?: return@registerReader
            if (player?.world?.isChunkLoaded(packet.x, packet.z) == true)
                handleChunkUpdate(ChunkPos(packet.x, packet.z), packetManager)
        }

        // Returning null drops the packet, so an air update at a furniture hitbox position never
        // reaches the client and the hitbox block it shows stays.
        registerTransformer<ClientboundBlockUpdatePacket> { packet ->
            val player = player ?: return@registerTransformer packet
            return@registerTransformer if (packet.blockState.isAir && IFurniturePacketManager.blockIsHitbox(Vector(packet.pos.x, packet.pos.y, packet.pos.z), player.world)) null else packet
        }

        // Collects only positions that became air, because those are the ones that can erase
        // client-side hitbox or light blocks.
        registerReader<ClientboundSectionBlocksUpdatePacket> { packet ->
            val packetManager = FurnitureFactory.instance()?.packetManager() ?: return@registerReader
            val player = player ?: return@registerReader
            val world = player.world

            val modifiedPositions = buildSet {
                packet.runUpdates { pos, blockState -> if (blockState.isAir) add(BlockLocation(pos.x, pos.y, pos.z)) }
            }

            if (modifiedPositions.isEmpty()) return@registerReader
            // Waits 2 ticks, so the resend reaches the client after the section update it answers.
            SchedulerUtils.syncDelayedTask(2L) {
                modifiedPositions.forEach { blockLoc ->
                    val baseEntity = IFurniturePacketManager.baseEntityFromHitbox(blockLoc, world) ?: IFurniturePacketManager.baseEntityFromLight(blockLoc, world) ?: return@forEach
                    // Runs on the entity's own scheduler, so under Folia the mechanic lookup and
                    // sends happen on the thread that owns that entity.
                    SchedulerUtils.foliaScheduler.runAtEntity(baseEntity) {
                        val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return@runAtEntity
                        packetManager.sendBarrierHitboxPacket(baseEntity, mechanic)
                        packetManager.sendLightMechanicPacket(baseEntity, mechanic)
                    }
                }
            }
        }

        // Serverbound pick-block on a barrier hitbox position resolves to the furniture's item;
        // when no mechanic or item is found, handlePickItem returns at once.
        registerReader<ServerboundPickItemFromBlockPacket> { packet ->
            val mechanic = IFurniturePacketManager.mechanicFromHitbox(BlockLocation(packet.pos().x, packet.pos().y, packet.pos().z))
            val item = NexoItems.itemFromId(mechanic?.itemID)?.build()
            handlePickItem(mechanic, item)
        }

        // Same as the block variant, but looked up by the entity id of an interaction hitbox.
        registerReader<ServerboundPickItemFromEntityPacket> { packet ->
            val mechanic = IFurniturePacketManager.mechanicFromHitbox(packet.id())
            val item = NexoItems.itemFromId(mechanic?.itemID)?.build()
            handlePickItem(mechanic, item)
        }

        // Registered only when furniture or custom block sounds are enabled; otherwise sound
        // packets have no entry and pass unchanged.
        if ((FurnitureFactory.instance()?.customSounds == true) || (CustomBlockFactory.instance()?.customSounds?.enabled == true))
            registerTransformer<ClientboundSoundPacket> { packet ->
                val event = packet.sound.unwrap().right().getOrNull() ?: return@registerTransformer packet
                val newSound = soundMapping[event.location().toString()] ?: return@registerTransformer packet
                // A fixed-range event keeps its range with the new sound, and a variable-range
                // event stays variable.
                val newEvent = event.fixedRange().getOrNull()?.let { SoundEvent.createFixedRangeEvent(newSound, it) }
                    ?: SoundEvent.createVariableRangeEvent(newSound)
                ClientboundSoundPacket(
                    Holder.direct(newEvent),
                    packet.source,
                    packet.x,
                    packet.y,
                    packet.z,
                    packet.volume, packet.pitch,
                    packet.seed
                )
            }
    }

    /**
     * Mimics vanilla pick-block for furniture. It first looks for the item in the hotbar and
     * selects it; failing that, and only in creative, it gives the item.
     */
    private fun handlePickItem(mechanic: FurnitureMechanic?, item: org.bukkit.inventory.ItemStack?) {
        if (mechanic == null || item == null) return
        with(player?.inventory ?: return) {
            // Remembered before the hotbar scan, because only the slot held at the start is
            // checked for emptiness below.
            val initialSlot = heldItemSlot
            (0..8).forEach { i ->
                if (NexoItems.idFromItem(getItem(i)) == mechanic.itemID) {
                    heldItemSlot = i
                    return
                }
            }

            // Survival and adventure players only get their selection moved and are never given
            // items.
            if (player?.gameMode != GameMode.CREATIVE) return

            val heldItem = getItem(initialSlot)
            // If the held slot is empty the item goes there, and the held slot stays selected.
            if (heldItem == null || heldItem.isEmpty) setItem(initialSlot, item)
            else (0..8).forEach { i ->
                if (getItem(i).let { slotItem -> slotItem == null || slotItem.isEmpty }) {
                    setItem(i, item)
                    heldItemSlot = i
                    return
                }
            }
        }
    }

    /**
     * Finds furniture whose barrier hitboxes or lights lie in the given chunk of the player's
     * world and sends them again to this player only.
     */
    private fun handleChunkUpdate(chunkPos: ChunkPos, packetManager: IFurniturePacketManager) {
        val player = player ?: return
        // A chunk is matched through block coordinate shr 4; for example, blockX -17 shr 4 is -2
        // and blockX 31 shr 4 is 1. Adding the two key sets gives a set, so furniture with both a
        // hitbox and a light appears once.
        val uuidList = IFurniturePacketManager.barrierHitboxLocationMap
            .filterValues { loc ->
                loc.any { BlockHelpers.isLoaded(it) && it.world.uid == player.world.uid && ChunkPos(it.blockX shr 4, it.blockZ shr 4) == chunkPos }
            }.keys + IFurniturePacketManager.lightLocationMap
            .filterValues { loc ->
                loc.any { BlockHelpers.isLoaded(it) && it.world.uid == player.world.uid && ChunkPos(it.blockX shr 4, it.blockZ shr 4) == chunkPos }
            }.keys

        // Delayed by one tick so the packets follow the chunk data the client is receiving.
        if (uuidList.isNotEmpty()) SchedulerUtils.syncDelayedTask(1) {
            uuidList.forEach { baseUUID ->
                val baseEntity = Bukkit.getEntity(baseUUID) as? ItemDisplay ?: return@forEach
                SchedulerUtils.foliaScheduler.runAtEntity(baseEntity) {
                    NexoFurniture.furnitureMechanic(baseEntity)?.let {
                        // Both packets get the player argument, so they go only to the player
                        // whose chunk triggered the update.
                        packetManager.sendBarrierHitboxPacket(baseEntity, it, player)
                        packetManager.sendLightMechanicPacket(baseEntity, it, player)
                    }
                }
            }
        }
    }

    /**
     * Rewrites one entity data entry when it holds a text component, directly or inside an
     * Optional, and returns any other entry unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> transformSynchedData(data: SynchedEntityData.DataValue<T>): SynchedEntityData.DataValue<T> {
        // Adventure-backed components keep their original serializer and go through GlyphHandlers;
        // vanilla components are transformed and given the plain COMPONENT serializer. An empty
        // Optional falls to the else branch.
        return when (val value = data.value()) {
            is AdventureComponent -> SynchedEntityData.DataValue(
                data.id(),
                data.serializer() as EntityDataSerializer<AdventureComponent>,
                AdventureComponent(GlyphHandlers.transformGlyphs(value.`adventure$component`()))
            )

            is Component -> SynchedEntityData.DataValue(data.id(), EntityDataSerializers.COMPONENT, transform(value))

            is Optional<*> -> when (val optional = value.getOrNull()) {
                is AdventureComponent -> SynchedEntityData.DataValue(
                    data.id(),
                    data.serializer() as EntityDataSerializer<Optional<AdventureComponent>>,
                    Optional.of(AdventureComponent(GlyphHandlers.transformGlyphs(optional.`adventure$component`())))
                )

                is Component -> SynchedEntityData.DataValue(
                    data.id(),
                    EntityDataSerializers.OPTIONAL_COMPONENT,
                    Optional.of(transform(optional))
                )

                else -> data
            }

            else -> data
        } as SynchedEntityData.DataValue<T>
    }

    /**
     * formatPlainContents defaults to true; only player chat with unsigned content passes false.
     */
    private fun transform(component: Component, formatPlainContents: Boolean = true): Component =
        componentTransformer.transform(component, formatPlainContents)

    private fun unescapeGlyphs(component: Component): Component = componentTransformer.unescapeGlyphs(component)

    private fun transform(stack: net.minecraft.world.item.ItemStack): net.minecraft.world.item.ItemStack =
        itemTransformer.transform(stack)

    private fun transform(stack: net.minecraft.world.item.ItemStack, originalName: String?): net.minecraft.world.item.ItemStack =
        itemTransformer.transform(stack, originalName)

    private fun transform(offers: MerchantOffers): MerchantOffers = merchantTransformer.transform(offers)

    /**
     * Looks up the exact runtime class. Unregistered packets are returned as they are, and an
     * exception inside a transformer is printed while the original packet is kept. A null result
     * tells the callers to drop the packet.
     */
    fun transformPacket(packet: Packet<*>): Packet<*>? {
        val transformer = packetTransformers[packet.javaClass] ?: return packet
        return runCatching { transformer.invoke(packet) }
            .printOnFailure(true)
            .getOrElse { packet }
    }

    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise?) {
        val packetType = when {
            // A null result returns before super.write, so the packet is never sent.
            msg is Packet<*> -> transformPacket(msg) ?: return
            msg is ByteBuf && handlePacketEvents -> {
                // retainedDuplicate raises the reference count, so decoding can consume the
                // duplicate while msg stays valid if decoding fails.
                val duplicate = msg.retainedDuplicate()
                runCatching {
                    transformPacket(
                        protocolInfo.codec().decode(RegistryFriendlyByteBuf(duplicate, registryAccess))
                    ) ?: run {
                        // A dropped packet releases both the original and the duplicate before
                        // returning without writing.
                        msg.release()
                        duplicate.release()
                        return
                    }
                }.onSuccess { msg.release() }.getOrElse { msg }.also { duplicate.release() }
            }
            else -> msg
        }
        // Whatever was chosen above, whether a transformed packet, the original buffer or a
        // message of another type, is written with the caller's promise.
        super.write(ctx, packetType, promise)
    }

    /**
     * Incoming packets use the same map, which is how the serverbound pick-item readers run; a
     * null result would stop the packet from reaching later handlers.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        if (msg !is Packet<*>) return super.channelRead(ctx, msg)
        val transformed = transformPacket(msg) ?: return
        super.channelRead(ctx, transformed)
    }

    /**
     * The reified type sets the map key and casts each packet before calling the lambda. When
     * condition is false nothing is registered, so an earlier entry for the class stays.
     */
    inline fun <reified T : Packet<*>> registerTransformer(condition: Boolean = true, noinline transformer: (T) -> Packet<*>?) {
        if (condition) packetTransformers[T::class.java] = { transformer(it as T) }
    }

    /**
     * Wraps a side-effect-only callback so it always returns the packet it was given.
     */
    inline fun <reified T : Packet<*>> registerReader(condition: Boolean = true, noinline reader: (T) -> Unit) {
        if (condition) packetTransformers[T::class.java] = {
            reader(it as T)
            it
        }
    }

    /**
     * Identity entry: the packet passes unchanged.
     */
    inline fun <reified T : Packet<*>> registerIgnored(condition: Boolean = true) {
        if (condition) packetTransformers[T::class.java] = { it }
    }

    companion object {
        /**
         * Read from the running server when the companion is first loaded, so handlers can only be
         * built once the server exists.
         */
        val registryAccess: RegistryAccess = MinecraftServer.getServer().registryAccess()
        private val decorator = RegistryFriendlyByteBuf.decorator(registryAccess)
        /**
         * Clientbound game protocol bound to the registry decorator, and used in write() to decode
         * raw ByteBufs into packets.
         */
        private val protocolInfo: ProtocolInfo<ClientGamePacketListener> =
            GameProtocols.CLIENTBOUND_TEMPLATE.bind(decorator)
        /**
         * Read once for the whole class, unlike the per-instance Settings checks in init.
         */
        private val handlePacketEvents = Settings.FORMAT_PACKET_EVENTS.toBool()
        /**
         * Used when a team packet has neither a team action nor a player action.
         */
        private const val EMPTY_TEAM_ACTION = 2

        /**
         * Loaded by name via reflection because the enum is not referenced directly. It is null if
         * the class cannot be loaded.
         */
        private val bossbarOperationTypeClass: Class<out Enum<*>>? = runCatching {
            Class.forName("net.minecraft.network.protocol.game.ClientboundBossEventPacket\$OperationType")
                .asSubclass(Enum::class.java)
        }.getOrNull()

        /**
         * Built on first use by pairing vanilla and Nexo sound names by index; vanilla entries
         * past the end of the Nexo list are skipped.
         */
        private val soundMapping: ConcurrentHashMap<String, ResourceLocation> by lazy {
            ConcurrentHashMap<String, ResourceLocation>().apply {
                BlockSounds.VANILLA_WOOD_SOUNDS.forEachIndexed { index, vanillaSound ->
                    put(vanillaSound, ResourceLocation.tryParse(BlockSounds.NEXO_WOOD_SOUNDS.getOrNull(index) ?: return@forEachIndexed))
                }
                BlockSounds.VANILLA_STONE_SOUNDS.forEachIndexed { index, vanillaSound ->
                    put(vanillaSound, ResourceLocation.tryParse(BlockSounds.NEXO_STONE_SOUNDS.getOrNull(index) ?: return@forEachIndexed))
                }
            }
        }
    }

}
