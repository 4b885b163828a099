/*
 * Rewrites Minecraft packets on one player's Netty channel before the client sees them, and passes
 * packets read from the channel through the same table. The init block fills a map from exact
 * packet class to a function that returns a replacement packet, the same packet, or null to drop
 * it. transformPacket looks that function up, and write and channelRead both call it. Text-bearing
 * packets go to the component, item and merchant transformers, and some packets are rebuilt by
 * writing their fields to a buffer and decoding them with the packet's own codec. Chunk and block
 * updates schedule resends of furniture hitbox and light packets.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.Glyph
import com.nexomc.nexo.glyphs.ShiftTag
import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.furniture.BlockLocation
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundEntityHitboxPacket
import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundFurnitureBasePacket
import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundRemoveBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundRemoveFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundSendBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundSendFurnitureLightsPacket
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
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.AnvilInventory
import org.bukkit.util.Vector

/**
 * Each instance serves one player, whose world, open inventory and identity are read by the
 * transformers and the furniture resends. The unchecked casts come from storing typed lambdas
 * behind the generic Packet key, and from rebuilding typed lists.
 */
@Suppress("UNCHECKED_CAST")
class NexoChannelHandler(private val player: Player) : ChannelDuplexHandler() {
    /**
     * The transformers are chained: the item transformer uses this component transformer, and the
     * merchant transformer uses the item transformer. Item text is therefore formatted the same
     * way as chat text.
     */
    val componentTransformer = ComponentTransformer(player)
    val itemTransformer = ItemTransformer(player, componentTransformer)
    val merchantTransformer = MerchantTransformer(player, itemTransformer)
    /**
     * Keys are exact runtime classes, because transformPacket looks up packet::class.java, so a
     * subclass never matches its parent's entry. A function may return a new packet, the same
     * packet, or null to drop it. Registering a class again replaces the earlier entry.
     */
    private val packetTransformers = Object2ObjectOpenHashMap<Class<out Packet<*>>, (Packet<*>) -> Packet<*>?>()
    init {
        // Identity entries: these packets map to themselves and pass through unchanged. Each
        // move-entity subclass needs its own entry because lookup does not follow inheritance.
        registerIgnored<ClientboundSetEntityMotionPacket>()
        registerIgnored<ClientboundEntityPositionSyncPacket>()
        registerIgnored<ClientboundRotateHeadPacket>()
        registerIgnored<ClientboundMoveEntityPacket>()
        registerIgnored<ClientboundMoveEntityPacket.Pos>()
        registerIgnored<ClientboundMoveEntityPacket.Rot>()
        registerIgnored<ClientboundMoveEntityPacket.PosRot>()
        registerIgnored<ClientboundSetTimePacket>()
        // The team and tab-list packets get an identity entry only when formatting is off. When
        // formatting is on, the registerTransformer calls below add the real transformer instead,
        // so exactly one of the two entries exists.
        registerIgnored<ClientboundSetPlayerTeamPacket>(!Settings.FORMAT_SCOREBOARD.toBool())
        registerIgnored<ClientboundTabListPacket>(!Settings.FORMAT_TABLIST.toBool())

        // Every sub-packet goes through transformPacket on its own, and any that returns null is
        // left out of the rebuilt bundle. A hitbox block update inside a bundle is removed this
        // way.
        registerTransformer<ClientboundBundlePacket> { packet ->
            ClientboundBundlePacket(packet.subPackets().mapNotNull { transformPacket(it) } as MutableIterable<Packet<in ClientGamePacketListener>>)
        }

        // Only the custom-text side of each link type (the Right of the Either) is transformed.
        // Known link types pass through as they are.
        registerTransformer<ClientboundServerLinksPacket> { packet ->
            ClientboundServerLinksPacket(packet.links().map { entry ->
                ServerLinks.UntrustedEntry(entry.type().mapRight { transform(it) }, entry.link())
            })
        }

        // When scoreboard numbers are hidden, BlankFormat replaces any number format the packet
        // carried. Otherwise the packet's own optional format is kept.
        registerTransformer<ClientboundSetScorePacket>(Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            val format: Optional<NumberFormat> = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat()
            ClientboundSetScorePacket(packet.owner(), packet.objectiveName(), packet.score(), packet.display().map { transform(it) }, format)
        }

        registerTransformer<ClientboundSetObjectivePacket>(Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            // Only the add (0) and change (2) methods carry a display name
            if (packet.method != 0 && packet.method != 2) return@registerTransformer packet

            // A null display name leaves the packet untouched. The writes below follow the order
            // in which STREAM_CODEC reads them: name, method byte, component, render type, then
            // the optional number format. Reordering them corrupts the decoded packet.
            val displayName = packet.displayName ?: return@registerTransformer packet
            val component = transform(displayName)
            val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
            try {
                buf.writeUtf(packet.objectiveName)
                buf.writeByte(packet.method)
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, component)
                buf.writeEnum(packet.renderType)
                val format: Optional<NumberFormat> = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat
                NumberFormatTypes.OPTIONAL_STREAM_CODEC.encode(buf, format)
                ClientboundSetObjectivePacket.STREAM_CODEC.decode(buf)
            } finally {
                // The buffer is released in finally, so a codec exception still frees it;
                // transformPacket then catches the exception and sends the original packet.
                buf.release()
            }
        }

        registerTransformer<ClientboundSetPlayerTeamPacket>(Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            val parameters = packet.parameters.getOrNull() ?: return@registerTransformer packet
            // The method byte comes from the ordinal of whichever action enum is present. When
            // neither is present it falls back to EMPTY_TEAM_ACTION (2), which writes the
            // parameter block and no player list.
            val method: Int = packet.teamAction?.let { it.ordinal } ?: (packet.playerAction?.let { it.ordinal } ?: EMPTY_TEAM_ACTION)
            val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
            // Methods: 0 add, 2 change, 3 add players, 4 remove players
            val shouldHavePlayerList = method == 0 || method == 3 || method == 4
            // For example, method 0 writes both the parameter block and the player list, method 2
            // writes only the parameters, and methods 3 and 4 write only the player list.
            val shouldHaveParameters = method == 0 || method == 2
            try {
                buf.writeUtf(packet.name)
                buf.writeByte(method)
                if (shouldHaveParameters) {
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.displayName))
                    buf.writeByte(parameters.options)
                    // Null visibility or collision strings are written as the ALWAYS enum name, so
                    // the codec always finds a string at this position.
                    buf.writeUtf(parameters.nametagVisibility ?: Team.Visibility.ALWAYS.name)
                    buf.writeUtf(parameters.collisionRule ?: Team.CollisionRule.ALWAYS.name)
                    buf.writeEnum(parameters.color)
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.playerPrefix))
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.playerSuffix))
                }

                if (shouldHavePlayerList) {
                    buf.writeCollection(packet.players) { b, s -> b.writeUtf(s) }
                }

                // As with the objective packet, the encode order here must match the order in
                // which ClientboundSetPlayerTeamPacket.STREAM_CODEC decodes.
                ClientboundSetPlayerTeamPacket.STREAM_CODEC.decode(buf)
            } finally {
                buf.release()
            }
        }

        registerTransformer<ClientboundServerDataPacket> { packet ->
            ClientboundServerDataPacket(transform(packet.motd()), packet.iconBytes())
        }

        // Chat text is transformed first, and escaped glyphs are then restored by unescapeGlyphs.
        registerTransformer<ClientboundDisguisedChatPacket>(Settings.FORMAT_CHAT.toBool()) { packet ->
            ClientboundDisguisedChatPacket(unescapeGlyphs(transform(packet.message())), packet.chatType())
        }

        registerTransformer<ClientboundPlayerChatPacket>(Settings.FORMAT_CHAT.toBool()) { packet ->
            val signed = packet.unsignedContent()?.let { unescapeGlyphs(transform(it, false)) } ?: run{
                val content = packet.body().content()
                val deserialized = if (Settings.FORMAT_CHAT_STANDARD_TAGS.toBool() && "<" in packet.body().content()) deserialize(packet.body().content())
                else if (Glyph.containsTagOrPlaceholder(content) || ShiftTag.containsTag(content)) AdventureUtils.NEXO_SERIALIZER.deserialize(packet.body().content())
                else return@registerTransformer packet
                PaperAdventure.asVanilla(deserialized)
            }

            // unwrapKey().get() throws when the chat type holder has no key. The exception is
            // caught in transformPacket, which then returns the original packet. The sender name
            // is transformed and rebound to the same chat type key.
            val chatType = packet.chatType().chatType().unwrapKey().get().let { key -> ChatType.bind(key, registryAccess, transform(packet.chatType().name())) }
            ClientboundPlayerChatPacket(packet.sender(), packet.index(), packet.signature(), packet.body(), signed, packet.filterMask(), chatType)
        }

        registerTransformer<ClientboundSystemChatPacket>(Settings.FORMAT_CHAT.toBool()) { packet ->
            ClientboundSystemChatPacket(unescapeGlyphs(transform(packet.content())), packet.overlay())
        }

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

        registerTransformer<ClientboundTabListPacket>(Settings.FORMAT_TABLIST.toBool()) { packet ->
            ClientboundTabListPacket(transform(packet.header), transform(packet.footer))
        }

        registerTransformer<ClientboundResourcePackPushPacket> { packet ->
            ClientboundResourcePackPushPacket(packet.id(), packet.url(), packet.hash(), packet.required(), packet.prompt().map { transform(it) })
        }

        registerTransformer<ClientboundDisconnectPacket> { packet ->
            ClientboundDisconnectPacket(transform(packet.reason()))
        }

        // Each synched data value goes through transformSynchedData; values that are not text come
        // back as the same object.
        registerTransformer<ClientboundSetEntityDataPacket>(Settings.FORMAT_ENTITY_DATA.toBool()) { packet ->
            ClientboundSetEntityDataPacket(packet.id(), packet.packedItems().map { transformSynchedData(it) })
        }

        registerTransformer<ClientboundPlayerInfoUpdatePacket>(Settings.FORMAT_TABLIST.toBool()) { packet ->
            ClientboundPlayerInfoUpdatePacket(packet.actions(), packet.entries().map { entry ->
                ClientboundPlayerInfoUpdatePacket.Entry(entry.profileId, entry.profile, entry.listed, entry.latency, entry.gameMode, entry.displayName?.let { transform(it) }, entry.listOrder, entry.chatSession)
            })
        }

        registerTransformer<ClientboundBossEventPacket>(Settings.FORMAT_BOSSBAR.toBool()) { packet ->
            val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)

            try {
                // The packet is encoded into the buffer, then read back field by field: UUID,
                // operation type, then that operation's data. This is the only way the operation
                // type and name are reached here.
                ClientboundBossEventPacket.STREAM_CODEC.encode(buf, packet)
                val uuid = buf.readUUID()
                // If the operation enum could not be loaded by reflection, boss bar packets are
                // left unchanged.
                val operationClass = bossbarOperationTypeClass
                    ?: return@registerTransformer packet
                val type = buf.readEnum(operationClass)
                // Only ADD and UPDATE_NAME carry a name; every other operation returns the packet
                // as it is.
                if (type.name != "ADD" && type.name != "UPDATE_NAME") packet
                else {
                    val displayName = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf)
                    // ADD data after the name is read in wire order: progress float, color,
                    // overlay, then a flags byte.
                    val addData =
                        if (type.name == "ADD") Quadruple(buf.readFloat(), buf.readEnum(BossEvent.BossBarColor::class.java), buf.readEnum(BossEvent.BossBarOverlay::class.java), buf.readByte().toInt())
                        else null

                    // clear resets both indices, so the same buffer is rewritten from the start
                    // with the transformed name and the saved ADD data.
                    buf.clear()
                    buf.writeUUID(uuid)
                    buf.writeEnum(type)
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(displayName))
                    if (type.name == "ADD" && addData != null) {
                        buf.writeFloat(addData.first.toFloat())
                        buf.writeEnum(addData.second)
                        buf.writeEnum(addData.third)
                        buf.writeByte(addData.fourth)
                    }

                    ClientboundBossEventPacket.STREAM_CODEC.decode(buf)
                }
            } finally {
                buf.release()
            }
        }

        // These furniture packet types are swapped for the packet they hold, so the rest of the
        // pipeline only sees vanilla packets.
        registerTransformer<ClientboundFurnitureBasePacket>(transformer = ClientboundFurnitureBasePacket::metadataPacket)
        registerTransformer<ClientboundEntityHitboxPacket>(transformer = ClientboundEntityHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendBarrierHitboxPacket>(transformer = ClientboundSendBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveBarrierHitboxPacket>(transformer = ClientboundRemoveBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendFurnitureLightsPacket>(transformer = ClientboundSendFurnitureLightsPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveFurnitureLightsPacket>(transformer = ClientboundRemoveFurnitureLightsPacket::wrappedPacket)

        // A chunk forget or load triggers a resend of the furniture hitboxes and lights in that
        // chunk. This only happens when the chunk is loaded server-side and a furniture packet
        // manager exists.
        registerReader<ClientboundForgetLevelChunkPacket> { packet ->
            FurnitureFactory.instance()?.packetManager()?.let { packetManager ->
                val pos = packet.pos()
                if (player.world.isChunkLoaded(pos.x, pos.z)) handleChunkUpdate(pos, packetManager)
            }
        }

        registerReader<ClientboundLevelChunkWithLightPacket> { packet ->
            FurnitureFactory.instance()?.packetManager()?.let { packetManager ->
                val pos = ChunkPos(packet.x, packet.z)
                if (player.world.isChunkLoaded(pos.x, pos.z)) handleChunkUpdate(pos, packetManager)
            }
        }

        registerTransformer<ClientboundBlockUpdatePacket> { blockUpdate ->
            val location = Vector(blockUpdate.pos.x.toDouble(), blockUpdate.pos.y.toDouble(), blockUpdate.pos.z.toDouble())
            // An air update at a position that is a furniture hitbox returns null, so the client
            // never receives it. Non-air updates and non-hitbox positions pass through.
            val isHitbox = blockUpdate.blockState.isAir && IFurniturePacketManager.blockIsHitbox(location, player.world)
            if (isHitbox) null else blockUpdate
        }

        registerReader<ClientboundSectionBlocksUpdatePacket> { sectionUpdate ->
            FurnitureFactory.instance()?.packetManager()?.let { packetManager ->
                val sectionAirBlocks = mutableSetOf<BlockLocation>()
                // Air positions in the section are collected. Two ticks later, any furniture whose
                // hitbox or light sits at one of them gets its barrier and light packets sent
                // again.
                sectionUpdate.runUpdates { pos, blockState ->
                    if (blockState.isAir) sectionAirBlocks += BlockLocation(pos.x, pos.y, pos.z)
                }

                if (sectionAirBlocks.isNotEmpty()) SchedulerUtils.syncDelayedTask(2) {
                    val world = player.world
                    for (blockLoc in sectionAirBlocks) {
                        // A position with neither a hitbox base nor a light base is skipped. Work
                        // on each display runs on that entity's scheduler.
                        val display = IFurniturePacketManager.baseEntityFromHitbox(blockLoc, world) ?: IFurniturePacketManager.baseEntityFromLight(blockLoc, world) ?: continue
                        SchedulerUtils.foliaScheduler.runAtEntity(display) {
                            val mechanic = NexoFurniture.furnitureMechanic(display) ?: return@runAtEntity

                            packetManager.sendBarrierHitboxPacket(display, mechanic)
                            packetManager.sendLightMechanicPacket(display, mechanic)
                        }
                    }
                }
            }
        }

        // Elvis binds tighter than ||, so sound rewriting is on when either the furniture factory
        // or the custom block factory has custom sounds enabled. A missing factory counts as
        // false.
        val customSounds = FurnitureFactory.instance()?.customSounds ?: false || CustomBlockFactory.instance()?.customSounds?.enabled ?: false
        registerTransformer<ClientboundSoundPacket>(customSounds) { soundPacket ->
            val event = soundPacket.sound.unwrap().right().getOrNull() ?: return@registerTransformer soundPacket
            val newSound = soundMapping[event.location().toString()] ?: return@registerTransformer soundPacket
            val newEvent = event.fixedRange()
                .map { SoundEvent.createFixedRangeEvent(newSound, it) }
                .orElse(SoundEvent.createVariableRangeEvent(newSound))
                ?: SoundEvent.createVariableRangeEvent(newSound)

            ClientboundSoundPacket(Holder.direct(newEvent), soundPacket.source, soundPacket.x, soundPacket.y, soundPacket.z, soundPacket.volume, soundPacket.pitch, soundPacket.seed)
        }

        registerTransformer<ClientboundContainerSetSlotPacket>(Settings.FORMAT_ITEMS.toBool()) {
            ClientboundContainerSetSlotPacket(it.containerId, it.stateId, it.slot, transform(it.item))
        }
        registerTransformer<ClientboundContainerSetContentPacket>(Settings.FORMAT_ITEMS.toBool()) {
            val list = it.items.mapTo(NonNullList.create()) {
                // The anvil's first item gets the original rename string stored under
                // PublicBukkitValues at Glyph.ORIGINAL_ITEM_RENAME, and an empty string counts as
                // none. Every other slot, or any slot when no anvil is open, is transformed
                // normally.
                val inventory = player.openInventory.topInventory as? AnvilInventory
                if (inventory == null || inventory.firstItem != it.bukkitStack) transform(it)
                else transform(it, it.get(DataComponents.CUSTOM_DATA)?.takeIf { "PublicBukkitValues" in it }?.copyTag()?.getCompound("PublicBukkitValues")?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeUnless { it.isEmpty() })
            }
            // The carried item is transformed as well.
            ClientboundContainerSetContentPacket(it.containerId, it.stateId, list, transform(it.carriedItem))
        }

        registerTransformer<ClientboundSetCursorItemPacket>(Settings.FORMAT_ITEMS.toBool()) {
            ClientboundSetCursorItemPacket(transform(it.contents()))
        }

        registerTransformer<ClientboundMerchantOffersPacket>(Settings.FORMAT_ITEMS.toBool()) {
            ClientboundMerchantOffersPacket(it.containerId, transform(it.offers), it.villagerLevel, it.villagerXp, it.showProgress(), it.canRestock())
        }
    }

    fun transformPacket(packet: Packet<*>): Packet<*>? {
        // Classes with no entry are returned unchanged. A thrown exception is printed and the
        // original packet is sent, so a failing transformer never drops a packet; only an explicit
        // null does.
        val transformer = packetTransformers[packet::class.java] ?: return packet
        return runCatching { transformer(packet) }.printOnFailure(true).getOrElse { packet }
    }

    private fun transform(component: Component, formatPlainContents: Boolean = true): Component = componentTransformer.transform(component, formatPlainContents)
    /**
     * Converts to an Adventure component to unescape glyphs, then converts back to the vanilla
     * type.
     */
    private fun unescapeGlyphs(component: Component): Component = PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(PaperAdventure.asAdventure(component)))

    private fun transform(item: ItemStack): ItemStack = itemTransformer.transform(item)
    private fun transform(item: ItemStack, originalName: String?): ItemStack = itemTransformer.transform(item, originalName)
    private fun transform(offers: MerchantOffers): MerchantOffers = merchantTransformer.transform(offers)

    /**
     * Paper's AdventureComponent values keep their original serializer and have their glyphs
     * transformed. Plain vanilla components are transformed and re-tagged with the COMPONENT or
     * OPTIONAL_COMPONENT serializer. Empty optionals and values that are not text are returned as
     * the same object.
     */
    private fun <T> transformSynchedData(data: SynchedEntityData.DataValue<T>): SynchedEntityData.DataValue<T> {
        return when (val value = data.value()) {
            is AdventureComponent -> SynchedEntityData.DataValue(data.id(), data.serializer() as EntityDataSerializer<AdventureComponent>, AdventureComponent(GlyphHandlers.transformGlyphs(value.`adventure$component`())))
            is Component -> SynchedEntityData.DataValue(data.id(), EntityDataSerializers.COMPONENT, transform(value))
            is Optional<*> -> when (val comp = value.getOrNull()) {
                is AdventureComponent -> SynchedEntityData.DataValue(data.id(), data.serializer() as EntityDataSerializer<Optional<AdventureComponent>>, Optional.of(AdventureComponent(GlyphHandlers.transformGlyphs(comp.`adventure$component`()))))
                is Component -> SynchedEntityData.DataValue(data.id(), EntityDataSerializers.OPTIONAL_COMPONENT, Optional.of(transform(comp)))
                else -> data
            }
            else -> data
        } as SynchedEntityData.DataValue<T>
    }

    private fun handleChunkUpdate(chunkPos: ChunkPos, packetManager: IFurniturePacketManager) {
        val world = player.world.uid
        // A location matches only if it is loaded, in this player's world, and in the given chunk.
        // Chunk coordinates come from shifting block coordinates right by 4; for example, blockX
        // -17 gives chunk -2 and blockX 31 gives chunk 1.
        val isInChunk = { location: Location -> BlockHelpers.isLoaded(location) && location.world.uid == world && ChunkPos(location.blockX shr 4, location.blockZ shr 4) == chunkPos }
        // Base entity UUIDs are collected from both the barrier-hitbox map and the light map. Set
        // union merges a furniture that appears in both, so it is resent once.
        val baseUuids = IFurniturePacketManager.barrierHitboxLocationMap.filterValues { locations -> locations.any(isInChunk) }.keys + IFurniturePacketManager.lightLocationMap.filterValues { locations -> locations.any(isInChunk) }.keys
        // One tick later, each UUID is resolved to an ItemDisplay. Missing or other entities are
        // skipped, and the resend for this player runs on the entity's own scheduler.
        if (baseUuids.isNotEmpty()) SchedulerUtils.syncDelayedTask(1) {
            for (uuid in baseUuids) {
                val display = Bukkit.getEntity(uuid) as? ItemDisplay ?: continue
                SchedulerUtils.foliaScheduler.runAtEntity(display) {
                    val mechanic = NexoFurniture.furnitureMechanic(display) ?: return@runAtEntity
                    packetManager.sendBarrierHitboxPacket(display, mechanic, player)
                    packetManager.sendLightMechanicPacket(display, mechanic, player)
                }
            }
        }
    }

    private inline fun <reified T : Packet<*>> registerTransformer(condition: Boolean = true, noinline transformer: (T) -> Packet<*>?) {
        // When the condition is false, nothing is registered, so packets of that class pass
        // through unchanged or keep an earlier entry.
        if (condition) packetTransformers[T::class.java] = { packet: Packet<*> -> transformer(packet as T) }
    }

    private inline fun <reified T : Packet<*>> registerReader(condition: Boolean = true, noinline reader: (T) -> Unit) {
        // Readers only observe the packet: they run their side effect and always return the same
        // packet.
        if (condition) packetTransformers[T::class.java] = { packet: Packet<*> ->
            reader(packet as T)
            packet
        }
    }

    private inline fun <reified T : Packet<*>> registerIgnored(condition: Boolean = true) {
        if (condition) packetTransformers[T::class.java] = { it }
    }

    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise?) {
        val msg = when {
            // A null result from the transformer returns before super.write, so the packet is
            // never written.
            msg is Packet<*> -> transformPacket(msg) ?: return
            msg !is ByteBuf || !handlePacketEvents -> msg
            else -> {
                // Raw buffers are decoded only when packet-event formatting is enabled. The decode
                // uses a retained duplicate, so the original msg keeps its indices and can still
                // be sent if decoding fails.
                val copy = msg.retainedDuplicate()
                val transformed = runCatching {
                    val buf = RegistryFriendlyByteBuf(copy, registryAccess)
                    val packet = protocolInfo.codec().decode(buf)
                    transformPacket(packet) ?: run {
                        // On a drop, both the original buffer and the duplicate are released
                        // before returning.
                        ReferenceCountUtil.release(msg)
                        ReferenceCountUtil.release(copy)
                        return
                    }
                }.onSuccess {
                    // On success, the original buffer is released because the decoded packet
                    // replaces it; on failure, msg itself is written. The duplicate's reference is
                    // released in both cases.
                    ReferenceCountUtil.release(msg)
                }.getOrElse { msg }
                ReferenceCountUtil.release(copy)
                transformed
            }
        }
        super.write(ctx, msg, promise)
    }

    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        // Inbound packets use the same class table; messages that are not packets go straight to
        // the next handler, and a null result means the packet is never passed on.
        if (msg !is Packet<*>) return super.channelRead(ctx, msg)
        val packet = transformPacket(msg) ?: return
        super.channelRead(ctx, packet)
    }

    companion object {
        /**
         * Loaded by reflection from the nested class name; when the class is missing or is not an
         * enum, the result is null and the boss bar transformer leaves packets unchanged.
         */
        private val bossbarOperationTypeClass: Class<out Enum<*>>? = runCatching {
            Class.forName("net.minecraft.network.protocol.game.ClientboundBossEventPacket\$OperationType").asSubclass(Enum::class.java)
        }.getOrNull()

        private const val EMPTY_TEAM_ACTION = 2
        /**
         * Read from the running server when the companion is first used, so the server must
         * already be started by then. It is shared by every buffer built in this handler.
         */
        private val registryAccess = MinecraftServer.getServer().registryAccess()
        private val decorator = RegistryFriendlyByteBuf.decorator(registryAccess)
        /**
         * Binds the clientbound game protocol to the registry-aware buffer decorator, so write can
         * decode raw ByteBufs into packets.
         */
        private val protocolInfo = GameProtocols.CLIENTBOUND_TEMPLATE.bind(decorator)

        /**
         * Read once, when the companion is first used; later changes to this setting do not affect
         * existing or new handlers.
         */
        private val handlePacketEvents = Settings.FORMAT_PACKET_EVENTS.toBool()

        private val soundMapping: ConcurrentHashMap<String, ResourceLocation> by lazy {
            ConcurrentHashMap<String, ResourceLocation>().apply {
                // Vanilla and Nexo sound lists are paired by index: vanilla entries past the end
                // of the Nexo list get no mapping. The map is built lazily on the first sound
                // packet that reaches the lookup.
                for ((index, sound) in BlockSounds.VANILLA_WOOD_SOUNDS.withIndex()) {
                    BlockSounds.NEXO_WOOD_SOUNDS.getOrNull(index)?.let { put(sound, ResourceLocation.tryParse(it)) }
                }
                for ((index, sound) in BlockSounds.VANILLA_STONE_SOUNDS.withIndex()) {
                    BlockSounds.NEXO_STONE_SOUNDS.getOrNull(index)?.let { put(sound, ResourceLocation.tryParse(it)) }
                }
            }
        }
    }
}
