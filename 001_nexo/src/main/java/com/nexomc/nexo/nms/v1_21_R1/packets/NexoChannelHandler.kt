/*
 * Rewrites the packets sent to one player as they pass through that player's Netty pipeline, and
 * watches chunk and block packets so furniture hitbox and light packets can be sent again. The
 * init block fills packetTransformers with one entry per exact packet class, each gated by a
 * Settings flag, and write and channelRead pass every packet through transformPacket. Text-bearing
 * packets have their components run through the shared ComponentTransformer, item packets through
 * ItemTransformer and trade packets through MerchantTransformer. Packets that cannot be rebuilt
 * with a constructor are written field by field into a heap buffer with an edited value, then
 * decoded again with the vanilla stream codec.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.Glyph
import com.nexomc.nexo.glyphs.ShiftTag
import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.furniture.BlockLocation
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundEntityHitboxPacket
import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundFurnitureBasePacket
import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundRemoveBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundRemoveFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundSendBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundSendFurnitureLightsPacket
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
import java.util.EnumSet
import java.util.LinkedHashSet
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer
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
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.ServerLinks
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.BossEvent
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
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
 * One instance serves one player's channel, so every transformer and every furniture resend is
 * aimed at that player. The transformer map is built once in init and only read afterwards.
 */
class NexoChannelHandler(private val player: Player) : ChannelDuplexHandler() {
    /**
     * The three transformers are chained. Items reuse the component transformer for names and
     * lore, and merchant offers reuse the item transformer, so all of them share the same player
     * context.
     */
    val componentTransformer = ComponentTransformer(player)
    val itemTransformer = ItemTransformer(player, componentTransformer)
    val merchantTransformer = MerchantTransformer(player, itemTransformer)

    /**
     * Keyed by the exact runtime class, with no superclass lookup. For that reason
     * ClientboundMoveEntityPacket and each of its nested Pos, Rot and PosRot classes need their
     * own entries.
     */
    private val packetTransformers: MutableMap<Class<out Packet<*>>, (Packet<*>) -> Packet<*>?> = Object2ObjectOpenHashMap()

    init {
        // Ignored entries map a packet to itself. The packet goes out unchanged, as it would with
        // no entry at all.
        registerIgnored<ClientboundSetEntityMotionPacket>()
        registerIgnored<ClientboundRotateHeadPacket>()
        registerIgnored<ClientboundMoveEntityPacket>()
        registerIgnored<ClientboundMoveEntityPacket.Pos>()
        registerIgnored<ClientboundMoveEntityPacket.Rot>()
        registerIgnored<ClientboundMoveEntityPacket.PosRot>()
        registerIgnored<ClientboundSetTimePacket>()
        // The ignored and transformer registrations for team packets use opposite conditions, so
        // at most one of them ends up in the map. Tab list packets, at 125 and 140, follow the
        // same pattern.
        registerIgnored<ClientboundSetPlayerTeamPacket>(!Settings.FORMAT_SCOREBOARD.toBool())

        registerIgnored<ClientboundTabListPacket>(!Settings.FORMAT_TABLIST.toBool())

        // A bundle is not transformed as one unit. Each sub-packet is sent back through
        // transformPacket, so the per-class rules below also apply inside bundles.
        registerTransformer<ClientboundBundlePacket> { transformBundle(it) }
        registerTransformer<ClientboundServerLinksPacket> { transformServerLinks(it) }
        registerTransformer<ClientboundSetScorePacket>(Settings.FORMAT_SCOREBOARD.toBool()) { transformSetScore(it) }
        registerTransformer<ClientboundSetObjectivePacket>(Settings.FORMAT_SCOREBOARD.toBool()) { transformObjective(it) }
        registerTransformer<ClientboundSetPlayerTeamPacket>(Settings.FORMAT_SCOREBOARD.toBool()) { transformTeam(it) }
        registerTransformer<ClientboundServerDataPacket> { transformServerData(it) }
        registerTransformer<ClientboundDisguisedChatPacket>(Settings.FORMAT_CHAT.toBool()) { transformDisguisedChat(it) }
        registerTransformer<ClientboundPlayerChatPacket>(Settings.FORMAT_CHAT.toBool()) { transformPlayerChat(it) }
        registerTransformer<ClientboundSystemChatPacket>(Settings.FORMAT_CHAT.toBool()) { transformSystemChat(it) }
        registerTransformer<ClientboundSetTitleTextPacket> { transformTitle(it) }
        registerTransformer<ClientboundSetSubtitleTextPacket> { transformSubtitle(it) }
        registerTransformer<ClientboundSetActionBarTextPacket> { transformActionBar(it) }
        registerTransformer<ClientboundOpenScreenPacket> { transformOpenScreen(it) }
        registerTransformer<ClientboundTabListPacket>(Settings.FORMAT_TABLIST.toBool()) { transformTabList(it) }
        registerTransformer<ClientboundResourcePackPushPacket> { transformResourcePackPush(it) }
        registerTransformer<ClientboundDisconnectPacket> { transformDisconnect(it) }
        registerTransformer<ClientboundSetEntityDataPacket>(Settings.FORMAT_ENTITY_DATA.toBool()) { transformEntityData(it) }
        registerTransformer<ClientboundPlayerInfoUpdatePacket>(Settings.FORMAT_TABLIST.toBool()) { transformPlayerInfo(it) }
        registerTransformer<ClientboundBossEventPacket>(Settings.FORMAT_BOSSBAR.toBool()) { transformBossEvent(it) }
        // These furniture packet types are never sent as they are. Each is replaced by the vanilla
        // packet held in its metadataPacket or wrappedPacket property.
        registerTransformer<ClientboundFurnitureBasePacket>(transformer = ClientboundFurnitureBasePacket::metadataPacket)
        registerTransformer<ClientboundEntityHitboxPacket>(transformer = ClientboundEntityHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendBarrierHitboxPacket>(transformer = ClientboundSendBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveBarrierHitboxPacket>(transformer = ClientboundRemoveBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendFurnitureLightsPacket>(transformer = ClientboundSendFurnitureLightsPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveFurnitureLightsPacket>(transformer = ClientboundRemoveFurnitureLightsPacket::wrappedPacket)
        // Readers only observe the packet and let it through unchanged. Their work is scheduling
        // furniture resends.
        registerReader<ClientboundForgetLevelChunkPacket> { forgetChunk(it) }
        registerReader<ClientboundLevelChunkWithLightPacket> { loadChunk(it) }
        registerTransformer<ClientboundBlockUpdatePacket> { transformBlockUpdate(it) }
        registerReader<ClientboundSectionBlocksUpdatePacket> { sectionBlocksUpdate(it) }
        // Sound rewriting is turned on when either furniture custom sounds or custom-block custom
        // sounds are enabled. A factory that does not exist counts as disabled.
        val customSounds = FurnitureFactory.instance()?.customSounds == true || CustomBlockFactory.instance()?.customSounds?.enabled == true
        registerTransformer<ClientboundSoundPacket>(customSounds) { transformSound(it) }
        registerTransformer<ClientboundContainerSetSlotPacket>(Settings.FORMAT_ITEMS.toBool()) { transformContainerSetSlot(it) }
        registerTransformer<ClientboundContainerSetContentPacket>(Settings.FORMAT_ITEMS.toBool()) { transformContainerContent(it) }
        registerTransformer<ClientboundMerchantOffersPacket>(Settings.FORMAT_ITEMS.toBool()) { transformMerchantOffers(it) }
    }

    /**
     * A null result from transformPacket makes write return without calling super.write, so that
     * packet never reaches the client.
     */
    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise?) {
        val transformed: Any = when {
            msg is Packet<*> -> transformPacket(msg) ?: return
            // Raw buffers are decoded, transformed and replaced by the resulting packet
            msg is ByteBuf && handlePacketEvents -> {
                // retainedDuplicate gives an independent reader index and one extra reference.
                // Decoding therefore leaves msg's bytes untouched in case msg has to be forwarded
                // as it is.
                msg.retainedDuplicate().let { buf ->
                    runCatching {
                        // The buffer is wrapped with the server registry access so that
                        // registry-dependent fields can be decoded by protocolInfo's codec.
                        RegistryFriendlyByteBuf(buf, registryAccess).let { readBuf ->
                            transformPacket(protocolInfo.codec().decode(readBuf) as Packet<*>)
                            ?: run { ReferenceCountUtil.release(msg); ReferenceCountUtil.release(buf); return }
                        }
                    }.onSuccess {
                        // After a successful decode the decoded packet is forwarded in place of
                        // the raw buffer, so msg is released here. If decoding or transforming
                        // throws, getOrDefault forwards the original msg instead.
                        ReferenceCountUtil.release(msg)
                    }.getOrDefault(msg).also {
                        // The duplicate's extra reference is always dropped once decoding is over,
                        // on both the success path and the failure path. The dropped-packet branch
                        // above releases it itself before it returns.
                        ReferenceCountUtil.release(buf)
                    }
                }
            }
            else -> msg
        }

        // transformed is a packet, a raw buffer, or the original message of another type.
        super.write(ctx, transformed, promise)
    }

    /**
     * Applies the same lookup to inbound messages. Anything that is not a Packet is passed on
     * untouched, and a null result stops the message from going further up the pipeline.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        if (msg !is Packet<*>) return super.channelRead(ctx, msg)
        super.channelRead(ctx, transformPacket(msg) ?: return)
    }

    /**
     * When condition is false nothing is registered, and that packet class passes through
     * unchanged. The unchecked cast is safe only because the lambda is stored under T's own class
     * key.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T: Packet<*>> registerTransformer(condition: Boolean = true, noinline transformer: (T) -> Packet<*>?) {
        if (!condition) return
        packetTransformers[T::class.java] = { transformer(it as T) }
    }

    /**
     * Wraps a side-effect-only callback as a transformer that always returns its input.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T: Packet<*>> registerReader(condition: Boolean = true, noinline reader: (T) -> Unit) {
        if (!condition) return
        packetTransformers[T::class.java] = { reader(it as T); it }
    }

    private inline fun <reified T: Packet<*>> registerIgnored(condition: Boolean = true) {
        if (!condition) return
        packetTransformers[T::class.java] = { it }
    }

    /**
     * Returns the packet itself when no transformer is registered. A transformer that throws is
     * logged through printOnFailure and the original packet is sent. null is returned only when a
     * transformer returns it, and callers then drop the packet.
     */
    fun transformPacket(packet: Packet<*>): Packet<*>? {
        val transformer = packetTransformers[packet::class.java] ?: return packet
        return runCatching { transformer(packet) }.printOnFailure(true).getOrDefault(packet)
    }

    private fun transform(component: Component, formatPlainContents: Boolean = true) = componentTransformer.transform(component, formatPlainContents)
    /**
     * Round-trips through Adventure because GlyphHandlers works on Adventure components, then
     * converts the result back to a vanilla Component.
     */
    private fun unescapeGlyphs(component: Component) = PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(PaperAdventure.asAdventure(component)))

    private fun transform(item: ItemStack) = itemTransformer.transform(item)
    private fun transform(item: ItemStack, originalName: String?) = itemTransformer.transform(item, originalName)
    private fun transform(offers: MerchantOffers) = merchantTransformer.transform(offers)

    /**
     * The when branches are tested in order, so a value matching AdventureComponent never reaches
     * the Component branch. The wrapper keeps its original serializer, while plain components are
     * re-tagged with the vanilla COMPONENT or OPTIONAL_COMPONENT serializer. Empty optionals and
     * non-text values are returned as the same DataValue.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> transformSynchedData(data: SynchedEntityData.DataValue<T>): SynchedEntityData.DataValue<T> = when (val value = data.value()) {
        is AdventureComponent -> {
            val component = value.`adventure$component`()
            val newValue = AdventureComponent(GlyphHandlers.transformGlyphs(component))
            SynchedEntityData.DataValue(data.id(), data.serializer() as EntityDataSerializer<AdventureComponent>, newValue) as SynchedEntityData.DataValue<T>

        }
        is Component -> {
            val newValue = transform(value)
            SynchedEntityData.DataValue(data.id(), EntityDataSerializers.COMPONENT, newValue) as SynchedEntityData.DataValue<T>
        }
        is Optional<*> -> {
            when (val comp = value.getOrNull()) {
                is AdventureComponent -> {
                    val component = comp.`adventure$component`()
                    val newValue = AdventureComponent(GlyphHandlers.transformGlyphs(component))
                    SynchedEntityData.DataValue(data.id(), data.serializer() as EntityDataSerializer<Optional<AdventureComponent>>, Optional.of(newValue)) as SynchedEntityData.DataValue<T>
                }
                is Component -> {
                    val newValue = transform(comp)
                    SynchedEntityData.DataValue(data.id(), EntityDataSerializers.OPTIONAL_COMPONENT, Optional.of(newValue)) as SynchedEntityData.DataValue<T>
                }
                else -> data
            }
        }
        else -> data
    }


    @Suppress("UNCHECKED_CAST")
    private fun transformBundle(packet: ClientboundBundlePacket): Packet<*> {
        // mapNotNull removes sub-packets whose transformer returned null, so a dropped packet
        // simply disappears from the bundle instead of being sent.
        val subPackets = packet.subPackets().mapNotNull(::transformPacket) as MutableIterable<Packet<in ClientGamePacketListener>>
        return ClientboundBundlePacket(subPackets)
    }

    private fun transformServerLinks(packet: ClientboundServerLinksPacket): Packet<*> {
        // The link type is an Either. Only the right side, a custom label component, is
        // transformed, and known link types and the URL are kept.
        val links = packet.links().map { ServerLinks.UntrustedEntry(it.type().mapRight { transform(it) }, it.link()) }
        return ClientboundServerLinksPacket(links)
    }
    private fun transformSetScore(packet: ClientboundSetScorePacket): Packet<*> {
        // With HIDE_SCOREBOARD_NUMBERS set, BlankFormat replaces whatever number format the score
        // carried, so the client draws no number. Otherwise the packet's own format is kept.
        val numericFormat = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of<NumberFormat>(BlankFormat.INSTANCE) else packet.numberFormat()
        return ClientboundSetScorePacket(packet.owner(), packet.objectiveName(), packet.score(), packet.display().map { transform(it) }, numericFormat)
    }

    private fun transformObjective(packet: ClientboundSetObjectivePacket): Packet<*> {
        // Only add and change operations carry a display name. Remove packets, and packets without
        // a display name, go out unchanged.
        if (packet.method != ClientboundSetObjectivePacket.METHOD_ADD && packet.method != ClientboundSetObjectivePacket.METHOD_CHANGE) return packet
        val transformedDisplay = transform(packet.displayName ?: return packet) ?: return packet
        // The packet is rebuilt by writing its fields in wire order (name, method byte, display
        // component, render type, optional number format) and decoding them with the packet's own
        // codec. Changing that order or leaving out a field would make decode read the wrong bytes
        // or throw.
        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
        try {
            buf.writeUtf(packet.objectiveName)
            buf.writeByte(packet.method)
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transformedDisplay)
            buf.writeEnum(packet.renderType)
            val numericFormat = if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of<NumberFormat>(BlankFormat.INSTANCE) else packet.numberFormat
            NumberFormatTypes.OPTIONAL_STREAM_CODEC.encode(buf, numericFormat)
            return ClientboundSetObjectivePacket.STREAM_CODEC.decode(buf)
        } finally {
            // Released in finally so the temporary buffer is freed even when encoding or decoding
            // throws. transformPacket then sends the original packet.
            buf.release()
        }
    }

    private fun transformTeam(packet: ClientboundSetPlayerTeamPacket): Packet<*>? {
        // Packets without parameters, such as those that only change the player list, are returned
        // unchanged.
        val parameters = packet.parameters.getOrNull() ?: return packet
        // The method byte comes from teamAction's ordinal, then playerAction's ordinal, and falls
        // back to EMPTY_TEAM_ACTION, which is 2. For example, with both actions null, method is 2,
        // so parameters are written and no player list is.
        val method = packet.teamAction?.ordinal ?: (packet.playerAction?.ordinal ?: EMPTY_TEAM_ACTION)
        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
        // Which sections follow the method byte depends only on the method number. Players go with
        // 0, 3 and 4, and parameters go with 0 and 2. Any other method writes neither.
        val shouldHavePlayerList = method == 0 || method == 3 || method == 4
        val shouldHaveParameters = method == 0 || method == 2
        try {
            buf.writeUtf(packet.name)
            buf.writeByte(method)
            if (shouldHaveParameters) {
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.displayName))
                buf.writeByte(parameters.options)
                // A null nametag visibility or collision rule is written as the name of the ALWAYS
                // constant.
                buf.writeUtf(parameters.nametagVisibility ?: Team.Visibility.ALWAYS.name)
                buf.writeUtf(parameters.collisionRule ?: Team.CollisionRule.ALWAYS.name)
                buf.writeEnum(parameters.color)
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.playerPrefix))
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(parameters.playerSuffix))
            }
            if (shouldHavePlayerList) buf.writeCollection(packet.players, FriendlyByteBuf::writeUtf)
            return ClientboundSetPlayerTeamPacket.STREAM_CODEC.decode(buf)
        } finally {
            buf.release()
        }
    }

    /**
     * Only the MOTD is rewritten. The server icon bytes are passed through.
     */
    private fun transformServerData(packet: ClientboundServerDataPacket) = ClientboundServerDataPacket(transform(packet.motd()), packet.iconBytes())

    private fun transformDisguisedChat(packet: ClientboundDisguisedChatPacket) =
        ClientboundDisguisedChatPacket(unescapeGlyphs(transform(packet.message())), packet.chatType())

    private fun transformPlayerChat(packet: ClientboundPlayerChatPacket): Packet<*>? {
        // An existing unsigned override is formatted without formatting plain contents, then
        // glyph-unescaped. Without one, the signed body text is parsed into new unsigned content.
        // Standard tags are used only when enabled and the text contains "<"; otherwise Nexo
        // glyph, placeholder or shift tags are used. With neither, the packet is returned
        // untouched.
        val content = packet.unsignedContent()?.let { transform(it, false) }?.let(::unescapeGlyphs) ?: run {
            val messageContent = packet.body().content()
            val component = when {
                Settings.FORMAT_CHAT_STANDARD_TAGS.toBool() && "<" in packet.body().content() -> deserialize(packet.body().content())
                Glyph.containsTagOrPlaceholder(messageContent) || ShiftTag.containsTag(messageContent) -> AdventureUtils.NEXO_SERIALIZER.deserialize(packet.body().content())
                else -> return packet
            }
            PaperAdventure.asVanilla(component)
        }

        val boundChatType = packet.chatType().let { bound ->
            val chatType = bound.chatType().unwrapKey().get()
            val narrator = transform(bound.name())
            ChatType.bind(chatType as ResourceKey<ChatType>, registryAccess, narrator)
        }

        // The signed body, signature and filter mask are kept, so the message still verifies. Only
        // the unsigned content and the chat type binding differ.
        return ClientboundPlayerChatPacket(
            packet.sender(), packet.index(), packet.signature(),
            packet.body(), content, packet.filterMask(),
            boundChatType
        )
    }

    private fun transformSystemChat(packet: ClientboundSystemChatPacket) =
        ClientboundSystemChatPacket(unescapeGlyphs(transform(packet.content())), packet.overlay())

    private fun transformTitle(packet: ClientboundSetTitleTextPacket) = ClientboundSetTitleTextPacket(transform(packet.text()))

    private fun transformSubtitle(packet: ClientboundSetSubtitleTextPacket) = ClientboundSetSubtitleTextPacket(transform(packet.text()))

    private fun transformActionBar(packet: ClientboundSetActionBarTextPacket) = ClientboundSetActionBarTextPacket(transform(packet.text()))

    /**
     * The container id and menu type are kept, so only the window title changes.
     */
    private fun transformOpenScreen(packet: ClientboundOpenScreenPacket) = ClientboundOpenScreenPacket(packet.containerId, packet.type, transform(packet.title))

    private fun transformTabList(packet: ClientboundTabListPacket) = ClientboundTabListPacket(transform(packet.header), transform(packet.footer))

    private fun transformResourcePackPush(packet: ClientboundResourcePackPushPacket): Packet<*> {
        // Only the optional prompt text is transformed. The pack id, URL, hash and required flag
        // are kept as sent.
        return ClientboundResourcePackPushPacket(packet.id(), packet.url(), packet.hash(), packet.required(), packet.prompt().map { transform(it) })
    }

    private fun transformDisconnect(packet: ClientboundDisconnectPacket): Packet<*> {
        return ClientboundDisconnectPacket(transform(packet.reason()))
    }

    private fun transformEntityData(packet: ClientboundSetEntityDataPacket): Packet<*> {
        // Each synced value is handled on its own by transformSynchedData. Values without text
        // pass through with their original id and serializer.
        return ClientboundSetEntityDataPacket(packet.id(), packet.packedItems().map { transformSynchedData(it) })
    }

    /**
     * The action set is reused as it is, so the client still reads only the fields those actions
     * name. Only the display name is transformed, and a null name stays null.
     */
    private fun transformPlayerInfo(packet: ClientboundPlayerInfoUpdatePacket): Packet<*> {
        val actions: EnumSet<ClientboundPlayerInfoUpdatePacket.Action> = packet.actions()
        val entries = packet.entries().map {
            ClientboundPlayerInfoUpdatePacket.Entry(it.profileId(), it.profile(), it.listed(), it.latency(), it.gameMode(), it.displayName()?.let(::transform), it.chatSession())
        }
        return ClientboundPlayerInfoUpdatePacket(actions, entries)
    }

    private fun transformBossEvent(packet: ClientboundBossEventPacket): Packet<*>? {
        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess)
        try {
            // The whole packet is encoded first so that its operation, which the code reads only
            // from the encoded bytes, can be read back from the wire form.
            ClientboundBossEventPacket.STREAM_CODEC.encode(buf, packet)
            val uuid = buf.readUUID()
            // If the operation enum could not be found by reflection, the packet is left
            // unchanged.
            val operationType = buf.readEnum(bossbarOperationTypeClass ?: return packet)
            // Only ADD and UPDATE_NAME carry a name. Every other operation is sent as it is.
            if (operationType.name !in listOf("ADD", "UPDATE_NAME")) return packet

            val displayName = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf)
            val addData = if (operationType.name == "ADD") {
                // For ADD, the fields after the name are read in wire order: progress float,
                // color, overlay and the flags byte. This keeps them so they can be written back
                // after the new name.
                Quadruple(buf.readFloat(), buf.readEnum(BossEvent.BossBarColor::class.java), buf.readEnum(BossEvent.BossBarOverlay::class.java), buf.readByte().toInt())
            } else null


            // clear resets both indices, so the same buffer is reused for the rewritten packet.
            // The bytes already read are overwritten rather than appended to.
            buf.clear()
            buf.writeUUID(uuid)
            buf.writeEnum(operationType)
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, transform(displayName))

            if (operationType.name == "ADD" && addData != null) {
                buf.writeFloat(addData.first)
                buf.writeEnum(addData.second)
                buf.writeEnum(addData.third)
                buf.writeByte(addData.fourth)
            }

            return ClientboundBossEventPacket.STREAM_CODEC.decode(buf)
        } finally {
            buf.release()
        }
    }

    private fun forgetChunk(packet: ClientboundForgetLevelChunkPacket) {
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        // Resends only when the server still has that chunk loaded in the player's current world.
        // Otherwise no furniture lookup is made.
        val chunkPos = packet.pos().takeIf { player.world.isChunkLoaded(it.x, it.z) } ?: return
        handleChunkUpdate(chunkPos, packetManager)
    }

    private fun loadChunk(packet: ClientboundLevelChunkWithLightPacket) {
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        // Builds the chunk position from the packet's chunk coordinates and applies the same
        // loaded-chunk check as forgetChunk.
        val chunkPos = ChunkPos(packet.x, packet.z).takeIf { player.world.isChunkLoaded(it.x, it.z) } ?: return
        handleChunkUpdate(chunkPos, packetManager)
    }

    private fun handleChunkUpdate(chunkPos: ChunkPos, packetManager: IFurniturePacketManager) {
        val world = player.world.uid
        // Chunk coordinates come from block coordinates shifted right by 4. For example, blockX 37
        // gives 2 and blockX -1 gives -1, because the shift floors toward negative infinity.
        val isInChunk = { location: Location -> BlockHelpers.isLoaded(location) && location.world.uid == world && ChunkPos(location.blockX shr 4, location.blockZ shr 4) == chunkPos }

        // Find base-entities with barrier- or light-locations in the chunk
        val elements = IFurniturePacketManager.barrierHitboxLocationMap.filterValues { it.any(isInChunk) }.keys +
            IFurniturePacketManager.lightLocationMap.filterValues { it.any(isInChunk) }.keys

        // Run one tick later as this might be called before relocating entity
        if (elements.isEmpty()) return
        // Each base entity is looked up again after the delay. Ids that no longer resolve, or that
        // resolve to something other than an ItemDisplay, are skipped.
        SchedulerUtils.syncDelayedTask(1) {
            elements.forEach {
                val entity = Bukkit.getEntity(it) as? ItemDisplay ?: return@forEach
                // The packets are sent from the entity's own scheduler and only to this handler's
                // player, through the overloads that take a player.
                SchedulerUtils.foliaScheduler.runAtEntity(entity, Consumer {
                    val mechanic = NexoFurniture.furnitureMechanic(entity) ?: return@Consumer
                    packetManager.sendBarrierHitboxPacket(entity, mechanic, player)
                    packetManager.sendLightMechanicPacket(entity, mechanic, player)
                })
            }
        }
    }

    /**
     * Returning null drops the update entirely, so the client keeps whatever block it already
     * shows at that hitbox position.
     */
    private fun transformBlockUpdate(packet: ClientboundBlockUpdatePacket): Packet<*>? {
        // Drop air updates on furniture hitbox positions
        if (packet.blockState.isAir && IFurniturePacketManager.blockIsHitbox(Vector(packet.pos.x.toDouble(), packet.pos.y.toDouble(), packet.pos.z.toDouble()), player.world)) return null
        return packet
    }

    private fun sectionBlocksUpdate(packet: ClientboundSectionBlocksUpdatePacket) {
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        // LinkedHashSet keeps positions in update order and collapses repeats. Only positions that
        // turned into air are recorded.
        val modifiedPositions = LinkedHashSet<BlockLocation>()
        packet.runUpdates { pos, blockState ->
            if (blockState.isAir) modifiedPositions.add(BlockLocation(pos.x, pos.y, pos.z))
        }

        if (modifiedPositions.isEmpty()) return
        // Waits two ticks, then maps each position to a base entity, trying the hitbox lookup
        // before the light lookup. Positions with neither are skipped.
        SchedulerUtils.syncDelayedTask(2) {
            val world = player.world
            for (blockLoc in modifiedPositions) {
                val entity = IFurniturePacketManager.baseEntityFromHitbox(blockLoc, world) ?: IFurniturePacketManager.baseEntityFromLight(blockLoc, world) ?: continue
                SchedulerUtils.foliaScheduler.runAtEntity(entity, Consumer {
                    val mechanic = NexoFurniture.furnitureMechanic(entity) ?: return@Consumer
                    // Unlike handleChunkUpdate, this uses the overloads without a player argument.
                    packetManager.sendBarrierHitboxPacket(entity, mechanic)
                    packetManager.sendLightMechanicPacket(entity, mechanic)
                })
            }
        }
    }

    private fun transformSound(packet: ClientboundSoundPacket): Packet<*> {
        // Only sound holders that unwrap to a direct SoundEvent are checked. Holders that unwrap
        // to a registry key, and events whose location has no mapping, are sent unchanged.
        val event = packet.sound.unwrap().right().getOrNull() ?: return packet
        val newSound = soundMapping[event.location.toString()] ?: return packet
        // The replacement gets a fixed range equal to the original event's range at this packet's
        // volume. Position, pitch, volume, source and seed are copied as they were.
        val newEvent = Holder.direct(SoundEvent.createFixedRangeEvent(newSound, event.getRange(packet.volume)))
        return ClientboundSoundPacket(newEvent, packet.source, packet.x, packet.y, packet.z, packet.volume, packet.pitch, packet.seed)
    }

    private fun transformContainerSetSlot(packet: ClientboundContainerSetSlotPacket): Packet<*> {
        // Window id, state id and slot index are kept, so the client applies the transformed item
        // to the same slot.
        return ClientboundContainerSetSlotPacket(packet.containerId, packet.stateId, packet.slot, transform(packet.item))
    }

    private fun transformContainerContent(packet: ClientboundContainerSetContentPacket): Packet<*> {
        val items = packet.items.mapTo(NonNullList.create()) {
            // Each item is compared with the open anvil's first input. Only that stack gets its
            // stored original name passed on, and every other item is transformed normally.
            val anvilInventory = player.openInventory.topInventory as? AnvilInventory
            // Could be an AnvilGui renaming items, if not just transform the item normally
            if (anvilInventory?.firstItem != it.bukkitStack) return@mapTo transform(it)

            // Pass the originalName of the item to the itemTransformer to assure the original-name of the item doesnt get lost
            val customData = (it.get(DataComponents.CUSTOM_DATA)) as? CustomData
            // The original name is read from the PublicBukkitValues compound under the
            // ORIGINAL_ITEM_RENAME key. A missing compound or an empty string gives null.
            val originalName = customData?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()?.getCompound("PublicBukkitValues")?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeIf { it.isNotEmpty() }
            transform(it, originalName)
        }

        // The cursor's carried item is transformed too, so the held stack matches the inventory
        // view.
        return ClientboundContainerSetContentPacket(packet.containerId, packet.stateId, items, transform(packet.carriedItem))
    }

    private fun transformMerchantOffers(packet: ClientboundMerchantOffersPacket): Packet<*> {
        // Only the offers are transformed. Level, experience and the progress and restock flags
        // are copied unchanged.
        return ClientboundMerchantOffersPacket(
            packet.containerId,
            transform(packet.offers),
            packet.villagerLevel,
            packet.villagerXp,
            packet.showProgress(),
            packet.canRestock()
        )
    }

    companion object {
        /**
         * Resolved once by reflection. If the class is missing or is not an enum, the value is
         * null and transformBossEvent leaves every boss bar packet unchanged.
         */
        private val bossbarOperationTypeClass = runCatching { Class.forName("net.minecraft.network.protocol.game.ClientboundBossEventPacket\$OperationType").asSubclass(Enum::class.java) }.getOrNull()
        private const val EMPTY_TEAM_ACTION = 2

        /**
         * Read from the running server when the companion first initialises, so this class must
         * not be loaded before the server exists. The same registries serve all handlers.
         */
        private val registryAccess = MinecraftServer.getServer().registryAccess()
        private val decorator = RegistryFriendlyByteBuf.decorator(registryAccess)
        private val protocolInfo = GameProtocols.CLIENTBOUND_TEMPLATE.bind(decorator)
        /**
         * Read once at class load. Later changes to FORMAT_PACKET_EVENTS do not affect how raw
         * buffers are handled.
         */
        private val handlePacketEvents = Settings.FORMAT_PACKET_EVENTS.toBool()
        /**
         * Built on first use by pairing vanilla and Nexo sound names that share an index. For
         * example, the third vanilla wood sound maps to the third Nexo wood sound. Vanilla entries
         * beyond the end of the Nexo list are left unmapped.
         */
        private val soundMapping by lazy {
            val mapping = ConcurrentHashMap<String, ResourceLocation>()
            BlockSounds.VANILLA_WOOD_SOUNDS.forEachIndexed { i, it ->
                BlockSounds.NEXO_WOOD_SOUNDS.getOrNull(i)?.also { new -> mapping[it] = ResourceLocation.tryParse(new) }
            }

            BlockSounds.VANILLA_STONE_SOUNDS.forEachIndexed { i, it ->
                BlockSounds.NEXO_STONE_SOUNDS.getOrNull(i)?.also { new -> mapping[it] = ResourceLocation.tryParse(new) }
            }
            mapping
        }
    }
}
