/*
 * Intercepts a player's Netty traffic, both outgoing writes and incoming reads, and sends each
 * packet through a transformer looked up by its exact class in a map that is filled once in init,
 * partly according to config flags. Text-bearing packets are rebuilt with their vanilla components
 * converted to Adventure, passed through GlyphHandlers and converted back; item packets get their
 * name, lore and custom name rewritten the same way. Some packets can only be rebuilt by writing
 * their fields into a RegistryFriendlyByteBuf and decoding them again with the vanilla codec.
 * Chunk and block update packets are also watched so that furniture barrier hitboxes and lights
 * are resent a tick or two later. A transformer that returns null drops the packet, and one that
 * throws leaves the original packet in place.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.Glyph
import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.furniture.BlockLocation
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundEntityHitboxPacket
import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundFurnitureBasePacket
import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundRemoveBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundRemoveFurnitureLightsPacket
import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundSendBarrierHitboxPacket
import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundSendFurnitureLightsPacket
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.Quadruple
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.deserialize
import com.nexomc.nexo.utils.printOnFailure
import com.nexomc.nexo.utils.blocksounds.BlockSounds
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import io.papermc.paper.adventure.AdventureComponent
import io.papermc.paper.adventure.PaperAdventure
import io.papermc.paper.adventure.PaperAdventure.DataComponentValueImpl
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import java.util.Locale
import java.util.Optional
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Function
import kotlin.jvm.optionals.getOrNull
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.event.DataComponentValue
import net.kyori.adventure.text.event.HoverEvent

import net.minecraft.core.Holder
import net.minecraft.core.NonNullList
import net.minecraft.core.component.DataComponentMap
import net.minecraft.core.component.DataComponentPredicate
import net.minecraft.core.component.DataComponents
import net.minecraft.core.component.PatchedDataComponentMap
import net.minecraft.network.ProtocolInfo
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.chat.Style
import net.minecraft.network.chat.contents.PlainTextContents
import net.minecraft.network.chat.contents.TranslatableContents
import net.minecraft.network.chat.numbers.BlankFormat
import net.minecraft.network.chat.numbers.NumberFormatTypes
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket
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
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket
import net.minecraft.network.protocol.game.ClientboundServerDataPacket
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket
import net.minecraft.network.protocol.game.ClientboundSetScorePacket
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket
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
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.BossEvent
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.ItemLore
import net.minecraft.world.item.trading.ItemCost
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.item.trading.MerchantOffers
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.scores.Team
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.AnvilInventory
import org.bukkit.util.Vector

/**
 * Netty channel handler responsible for transforming outgoing and incoming
 * packets, replacing Nexo glyph placeholders with their resolved components,
 * and refreshing furniture/hitbox view after chunk or block updates
 */
class NexoChannelHandler(private val player: Player) : ChannelDuplexHandler() {

    /**
     * The cast means the handler only works with CraftBukkit players; the handle gives access to
     * the server's registries.
     */
    private val serverPlayer: ServerPlayer = (player as CraftPlayer).handle
    /**
     * Registry access is needed by every RegistryFriendlyByteBuf built below, because component
     * and enum codecs encode against registries.
     */
    private val playerRegistryAccess = serverPlayer.server.registryAccess()
    /**
     * Keys are exact runtime classes, so a subclass of a registered packet finds no entry unless
     * it is registered itself. Each value returns a replacement packet, the same packet, or null
     * to drop it. Entries are added only during init and are only read afterwards.
     */
    private val packetTransformers = Object2ObjectOpenHashMap<Class<out Packet<*>>, (Packet<*>) -> Packet<*>?>()

    /**
     * Each condition is evaluated once, when the handler is built, so a Settings change only
     * affects handlers created later. Registering the same class twice would keep the later entry.
     */
    init {
        // Bundles are unpacked so that every packet inside them gets the same treatment as a
        // packet sent on its own.
        registerTransformer<ClientboundBundlePacket> {
            this.transformBundlePacket(it)
        }
        // The three scoreboard packets share the FORMAT_SCOREBOARD flag; with it off they pass
        // through untouched.
        registerTransformer<ClientboundSetScorePacket> (Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            this.transformSetScore(packet)
        }
        registerTransformer<ClientboundSetObjectivePacket> (Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            this.transformSetObjective(packet)
        }
        registerTransformer<ClientboundSetPlayerTeamPacket> (Settings.FORMAT_SCOREBOARD.toBool()) { packet ->
            this.transformSetPlayerTeam(packet)
        }
        // Server data, titles, action bar, screen titles, resource pack prompts and disconnect
        // reasons are registered without a condition, so they are always transformed.
        registerTransformer<ClientboundServerDataPacket> (transformer = this::transformServerData)
        registerTransformer<ClientboundDisguisedChatPacket> (Settings.FORMAT_CHAT.toBool()) { packet ->
            this.transformDisguisedChat(packet)
        }
        registerTransformer<ClientboundPlayerChatPacket> (Settings.FORMAT_CHAT.toBool()) { packet ->
            this.transformPlayerChat(packet)
        }
        registerTransformer<ClientboundSystemChatPacket> (Settings.FORMAT_CHAT.toBool()) { packet ->
            this.transformSystemChat(packet)
        }
        registerTransformer<ClientboundSetTitleTextPacket> (transformer = this::transformSetTitle)
        registerTransformer<ClientboundSetSubtitleTextPacket> (transformer = this::transformSetSubtitle)
        registerTransformer<ClientboundSetActionBarTextPacket> (transformer = this::transformSetActionBar)
        registerTransformer<ClientboundOpenScreenPacket> (transformer = this::transformOpenScreen)
        registerTransformer<ClientboundTabListPacket> (Settings.FORMAT_TABLIST.toBool()) { packet ->
            this.transformTabList(packet)
        }
        registerTransformer<ClientboundResourcePackPushPacket> (transformer = this::transformResourcePackPush)
        registerTransformer<ClientboundDisconnectPacket> (transformer = this::transformDisconnect)
        registerTransformer<ClientboundSetEntityDataPacket> (Settings.FORMAT_ENTITY_DATA.toBool()) { packet ->
            this.transformSetEntityData(packet)
        }
        registerTransformer<ClientboundPlayerInfoUpdatePacket> (Settings.FORMAT_TABLIST.toBool()) { packet ->
            this.transformPlayerInfoUpdate(packet)
        }
        registerTransformer<ClientboundBossEventPacket> (Settings.FORMAT_BOSSBAR.toBool()) { packet ->
            this.transformBossEvent(packet)
        }

        // The furniture wrapper packets are replaced here by the packet each one holds
        // (metadataPacket or wrappedPacket), so what leaves this handler is the held packet and
        // not the wrapper.
        registerTransformer<ClientboundFurnitureBasePacket> (transformer = ClientboundFurnitureBasePacket::metadataPacket)
        registerTransformer<ClientboundEntityHitboxPacket> (transformer = ClientboundEntityHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendBarrierHitboxPacket> (transformer = ClientboundSendBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveBarrierHitboxPacket> (transformer = ClientboundRemoveBarrierHitboxPacket::wrappedPacket)
        registerTransformer<ClientboundSendFurnitureLightsPacket> (transformer = ClientboundSendFurnitureLightsPacket::wrappedPacket)
        registerTransformer<ClientboundRemoveFurnitureLightsPacket> (transformer = ClientboundRemoveFurnitureLightsPacket::wrappedPacket)

        // Readers only observe the packet and always pass it on unchanged; they trigger the
        // delayed furniture resends.
        registerReader<ClientboundForgetLevelChunkPacket> { handleForgetLevelChunk(it) }
        registerReader<ClientboundLevelChunkWithLightPacket> { handleLevelChunkWithLight(it) }
        // Block updates use a transformer instead of a reader because they may need to be dropped
        // by returning null.
        registerTransformer<ClientboundBlockUpdatePacket> (transformer = this::filterBlockUpdate)
        registerReader<ClientboundSectionBlocksUpdatePacket> { handleSectionBlocksUpdate(it) }

        // A null factory instance makes its side of the check false, so the sound transformer
        // exists only if furniture or custom-block custom sounds are switched on.
        registerTransformer<ClientboundSoundPacket> (
            FurnitureFactory.instance()?.customSounds == true ||
                    CustomBlockFactory.instance()?.customSounds?.enabled == true
        ) { this.transformSound(it) }
        // The three item packets share FORMAT_ITEMS.
        registerTransformer<ClientboundContainerSetSlotPacket> (Settings.FORMAT_ITEMS.toBool()) { this.transformContainerSetSlot(it) }
        registerTransformer<ClientboundContainerSetContentPacket> (Settings.FORMAT_ITEMS.toBool()) { this.transformContainerSetContent(it) }
        registerTransformer<ClientboundMerchantOffersPacket> (Settings.FORMAT_ITEMS.toBool()) { this.transformMerchantOffers(it) }
    }

    /**
     * Non-packet messages bypass the map entirely.
     */
    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise?) {
        if (msg !is Packet<*>) return super.write(ctx, msg, promise)
        // A null result means the message is not forwarded down the pipeline.
        val packet = transformPacket(msg) ?: return
        super.write(ctx, packet, promise)
    }

    /**
     * Inbound messages use the same map, whose keys are all clientbound classes, so serverbound
     * packets find no entry and pass through unchanged.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        if (msg !is Packet<*>) return super.channelRead(ctx, msg)
        val packet = transformPacket(msg) ?: return
        super.channelRead(ctx, packet)
    }

    /**
     * The reified type supplies the map key, and the typed lambda is wrapped into an untyped one;
     * the cast holds because the entry is only ever looked up with that exact class.
     */
    private inline fun <reified T : Packet<*>> registerTransformer(condition: Boolean = true, noinline transformer: (T) -> Packet<*>?) {
        if (condition) packetTransformers[T::class.java] = { packet -> transformer((packet as T)) }
    }
    /**
     * Wraps a side-effect-only handler so the map entry still returns the original packet.
     */
    private inline fun <reified T : Packet<*>> registerReader(condition: Boolean = true, noinline reader: (T) -> Unit) {
        if (condition) packetTransformers[T::class.java] = { packet -> reader((packet as T)); packet }
    }

    /**
     * An entry registered this way returns null for every packet, so all packets of that class are
     * dropped.
     */
    private inline fun <reified T : Packet<*>> registerIgnored(condition: Boolean = true) {
        if (condition) packetTransformers[T::class.java] = { null }
    }

    /**
     * Public entry point, also used recursively for bundle sub-packets.
     */
    fun transformPacket(packet: Packet<*>): Packet<*>? {
        // No entry means the packet is returned as is; for example a system chat packet with
        // FORMAT_CHAT off is never registered and so comes back unchanged.
        val transformer = packetTransformers[packet.javaClass] ?: return packet
        // A thrown exception is printed through printOnFailure and the original packet is
        // returned, so a failing transformer neither drops the packet nor stops the pipeline.
        return runCatching { transformer(packet) }.printOnFailure(true).getOrElse { packet }
    }

    /**
     * Finds furniture base entities whose barrier hitboxes or lights lie in the given chunk of the
     * player's world and resends those packets to this player only.
     */
    private fun handleChunkUpdate(chunkPos: ChunkPos, packetManager: IFurniturePacketManager) {
        val world = player.world.uid
        // Chunk coordinates come from block coordinates shifted right by 4, which rounds toward
        // negative infinity: blockX 31 gives 1, blockX -17 gives -2. A base entity is selected if
        // any one of its loaded locations matches.
        val baseUuids = IFurniturePacketManager.barrierHitboxLocationMap.filterValues { locations ->
            locations.any {
                BlockHelpers.isLoaded(it) && it.world.uid == world && ChunkPos(it.blockX shr 4, it.blockZ shr 4) == chunkPos
            }
        }.keys + IFurniturePacketManager.lightLocationMap.filterValues { locations ->
            locations.any {
                BlockHelpers.isLoaded(it) && it.world.uid == world && ChunkPos(it.blockX shr 4, it.blockZ shr 4) == chunkPos
            }
        }.keys

        // Skips scheduling entirely when nothing in the chunk needs resending.
        if (baseUuids.isEmpty()) return

        // The one-tick delay runs the resend after the current packet has gone out. UUIDs that no
        // longer resolve to an ItemDisplay are skipped.
        SchedulerUtils.syncDelayedTask(1L) {
            baseUuids.forEach inner@{ uuid ->
                val display = Bukkit.getEntity(uuid) as? ItemDisplay ?: return@inner
                // Each entity's work is run through its own entity scheduler, as Folia requires
                // entity access on that entity's region thread.
                SchedulerUtils.foliaScheduler.runAtEntity(display) {
                    val mechanic = NexoFurniture.furnitureMechanic(display) ?: return@runAtEntity
                    packetManager.sendBarrierHitboxPacket(display, mechanic, player)
                    packetManager.sendLightMechanicPacket(display, mechanic, player)
                }
            }
        }
    }

    /**
     * Builds a new list in the same order, with every offer rebuilt, so the packet's original
     * offers are left untouched.
     */
    private fun transform(offers: MerchantOffers): MerchantOffers {
        val result = MerchantOffers()
        result.addAll(offers.map { o: MerchantOffer -> transform(o) })

        return result
    }

    /**
     * Rebuilds an offer with transformed costs and a transformed copy of the result, copying uses,
     * limits, xp, multiplier, demand and discount flag unchanged.
     */
    private fun transform(offer: MerchantOffer): MerchantOffer {
        val cost = transform(offer.baseCostA)
        val costB = offer.costB.map { cost: ItemCost -> transform(cost) }
        // Edits a copy of the result stack.
        val result = offer.result.copy().transformItemNameLore()
        val newOffer = MerchantOffer(
            cost, costB, result, offer.uses,
            offer.maxUses, offer.xp, offer.priceMultiplier, offer.demand,
            offer.ignoreDiscounts, offer.asBukkit()
        )

        // The new offer's special price diff is reset and then the original value is added back,
        // so the copy ends with the same diff; an original diff of -3 ends as -3.
        newOffer.resetSpecialPriceDiff()
        newOffer.addToSpecialPriceDiff(offer.specialPriceDiff)
        return newOffer
    }

    /**
     * The item holder and count are kept, while both the component predicate and a copy of the
     * cost's own item stack are transformed.
     */
    private fun transform(cost: ItemCost): ItemCost {
        val holder = cost.item()
        val count = cost.count()
        val predicate = cost.components().transformItemNameLore(player)
        return ItemCost(holder, count, predicate, cost.itemStack().copy().transformItemNameLore())
    }

    /**
     * Used for show_item hover data. Only values that are Paper's DataComponentValueImpl holding a
     * vanilla Component are rewritten and rewrapped with ComponentSerialization.CODEC; all other
     * values and every key stay as they were.
     */
    private fun Map<Key, DataComponentValue>.transformItemNameLore(player: Player): Map<Key, DataComponentValue> {
        return mapValues {
            val valueImpl = it.value as? DataComponentValueImpl<*>
            if (valueImpl != null && valueImpl.value() is Component) {
                val transformedText = (valueImpl.value() as Component).transformGlyphs(player.locale())
                DataComponentValueImpl(ComponentSerialization.CODEC, transformedText)
            } else it.value
        }
    }

    /**
     * Core conversion behind every text transform. The component is turned into an Adventure
     * component case by case, its siblings are transformed recursively, glyphs are replaced across
     * the whole tree, show_item hovers are rewritten, and the result is converted back. The locale
     * defaults to the player's.
     */
    private fun Component.transformGlyphs(locale: Locale = player.locale()): Component {
        val component = this
        var computedComponent = (when {
            // An AdventureComponent already carries its Adventure form, so it is used directly.
            component is AdventureComponent -> component.`adventure$component`()
            // Only the literal text is taken here; the vanilla style is applied just below.
            component.contents is PlainTextContents -> net.kyori.adventure.text.Component.text((component.contents as PlainTextContents).text())
            component.contents is TranslatableContents -> {
                val tc = component.contents as TranslatableContents
                // Arguments are handled one by one: Adventure-backed and plain Adventure arguments
                // go straight through the glyph pass, vanilla components recurse, and anything
                // else becomes text from toString, so an argument 5 becomes the text "5".
                val args = tc.args.map {
                    when (it) {
                        is AdventureComponent -> GlyphHandlers.transformGlyphs(it.`adventure$component`(), locale)
                        is Component -> PaperAdventure.asAdventure(it.transformGlyphs(locale))
                        is net.kyori.adventure.text.Component -> GlyphHandlers.transformGlyphs(it, locale)
                        else -> net.kyori.adventure.text.Component.text(it.toString())
                    }
                }
                // The key and fallback are kept, so the client still resolves the translation
                // itself.
                net.kyori.adventure.text.Component.translatable(tc.key, tc.fallback, PaperAdventure.asAdventure(component.style), *args.toTypedArray())
            }

            else -> PaperAdventure.asAdventure(component)
        }).run {
            // applyFallbackStyle only fills properties the Adventure component leaves unset, so
            // style already present on it wins over the vanilla style.
            if (!component.style.isEmpty) applyFallbackStyle(PaperAdventure.asAdventure(component.style))
            else this
        }

        // Replaces the child list with the transformed siblings, in their original order.
        computedComponent = if (component.siblings.isEmpty()) computedComponent else {
            computedComponent.children(component.siblings.map {
                PaperAdventure.asAdventure(it.transformGlyphs(locale))
            })
        }

        // The glyph pass runs only after the children are attached, so it covers the whole tree at
        // once.
        computedComponent = GlyphHandlers.transformGlyphs(computedComponent, locale)
        // Only the top-level hover event and those of direct children are rewritten here.
        val newChildren = computedComponent.children().map { it.hoverEvent(it.hoverEvent()?.transformItemNameLore(player)) }
        computedComponent = computedComponent.hoverEvent(computedComponent.hoverEvent()?.transformItemNameLore(player))

        // Children are set again only when there are any. The non-null assertion expects asVanilla
        // to return a component for a non-null input.
        return if (newChildren.isNotEmpty()) PaperAdventure.asVanilla(computedComponent.children(newChildren))!!
        else PaperAdventure.asVanilla(computedComponent)!!
    }

    /**
     * Mutates the receiver in place and returns it, so callers that must keep the original stack
     * pass a copy, as the merchant offer code does. originalName, when given, replaces the lookup
     * in custom data.
     */
    private fun ItemStack.transformItemNameLore(originalName: String? = null): ItemStack {
        // Empty stacks, and stacks that have none of item name, lore or custom name, come back
        // untouched.
        if (!shouldTransform()) return this

        set(DataComponents.ITEM_NAME, if (has(DataComponents.ITEM_NAME)) get(DataComponents.ITEM_NAME)?.transformGlyphs() else null)

        // transformGlyphs returns an immutable Component, so copy() is needed to get a
        // MutableComponent that withStyle can change. Plain lore lines get italic switched off.
        val lore = get(DataComponents.LORE)?.let { loreData ->
            ItemLore(
                loreData.lines().map { it.transformGlyphs().copy().withStyle { it.withItalic(false) } },
                loreData.styledLines().map { it.transformGlyphs().copy().withStyle(Style.EMPTY) }
            )
        }
        set(DataComponents.LORE, lore)

        // The rename text is read from the PublicBukkitValues compound inside custom data under
        // the ORIGINAL_ITEM_RENAME key; an empty string counts as no rename.
        val originalRenameString = originalName ?: with(get(DataComponents.CUSTOM_DATA)) {
            this?.takeIf { it.contains("PublicBukkitValues") } // Check PublicBukkitValues is present
                ?.copyTag()?.getCompound("PublicBukkitValues") // Retrieve PublicBukkitValues and turn it into a compound
                ?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString()) // Retrieve the original rename string from PublicBukkitValues
                ?.takeIf { it.isNotEmpty() }
        }

        // The order matters: escaping for this player has to come before the glyph pass and
        // unescaping after it, and only then is the result converted to a vanilla component.
        val originalRenameComponent = originalRenameString?.let(::deserialize)
            ?.let { GlyphHandlers.escapeGlyphs(it, player) }
            ?.let(GlyphHandlers::transformGlyphs)
            ?.let(GlyphHandlers::unescapeGlyphs)?.let { PaperAdventure.asVanilla(it) }
        // A stored rename takes precedence over the current custom name; with neither present,
        // null is set.
        val customName = originalRenameComponent ?: get(DataComponents.CUSTOM_NAME)?.transformGlyphs()
        set(DataComponents.CUSTOM_NAME, customName)

        return this
    }

    /**
     * Used only as a guard at the start of the item transform.
     */
    private fun ItemStack.shouldTransform(): Boolean {
        return !isEmpty && (has(DataComponents.ITEM_NAME) || has(DataComponents.LORE) || has(DataComponents.CUSTOM_NAME))
    }

    /**
     * Only show_item hover events are rebuilt, with their item components transformed; any other
     * hover event is returned unchanged.
     */
    private fun HoverEvent<*>.transformItemNameLore(player: Player): HoverEvent<*> = if (value() is HoverEvent.ShowItem) {
        val value = value() as HoverEvent.ShowItem
        value.dataComponents(value.dataComponents().transformItemNameLore(player)).let { HoverEvent.showItem(it) }
    } else this

    /**
     * Builds an editable map by applying the predicate's patch to an empty base, edits it, and
     * wraps every remaining component into a new predicate with allOf.
     */
    private fun DataComponentPredicate.transformItemNameLore(player: Player): DataComponentPredicate {
        val componentmap = PatchedDataComponentMap.fromPatch(DataComponentMap.EMPTY, asPatch())

        // Modify components
        if (componentmap.has(DataComponents.ITEM_NAME)) {
            componentmap[DataComponents.ITEM_NAME] = componentmap[DataComponents.ITEM_NAME]?.transformGlyphs()
        }

        // Lore is rebuilt only when at least one of its two line lists is non-empty.
        componentmap[DataComponents.LORE]?.takeIf { it.lines().isNotEmpty() || it.styledLines().isNotEmpty() }?.let {
            componentmap[DataComponents.LORE] = ItemLore(
                it.lines().map { it.transformGlyphs().copy().withStyle { it.withItalic(false) } },
                it.styledLines().map { it.transformGlyphs().copy().withStyle(Style.EMPTY) }
            )
        }

        // Same PublicBukkitValues lookup as the item stack version; an empty string counts as
        // absent.
        val originalRenameString = componentmap[DataComponents.CUSTOM_DATA]
            ?.takeIf { it.contains("PublicBukkitValues") }
            ?.copyTag()?.getCompound("PublicBukkitValues")
            ?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeIf { it.isNotEmpty() }

        // Unlike the item stack version, the player's locale is passed to the glyph pass
        // explicitly.
        if (originalRenameString != null) {
            val originalRenameComponent = originalRenameString.let(::deserialize)
                .let { GlyphHandlers.escapeGlyphs(it, player) }
                .let { GlyphHandlers.transformGlyphs(it, player.locale()) }
                .let(GlyphHandlers::unescapeGlyphs)
                .let { PaperAdventure.asVanilla(it) }

            // set returns the previous custom name; only a replaced name ends the transformation here
            if (componentmap.set(DataComponents.CUSTOM_NAME, originalRenameComponent) != null) {
                // This early return happens only when a previous custom name was replaced. If
                // there was none, the rename stays in the map and is also transformed by the block
                // below.
                return DataComponentPredicate.allOf(componentmap)
            }
        }

        // Any custom name that is still present is passed through the glyph pass.
        if (componentmap.has(DataComponents.CUSTOM_NAME)) {
            componentmap[DataComponents.CUSTOM_NAME] = componentmap[DataComponents.CUSTOM_NAME]?.transformGlyphs()
        }

        return DataComponentPredicate.allOf(componentmap)
    }

    /**
     * Round trip through Adventure, used by the chat paths after their glyph pass.
     */
    private fun unescapeGlyphs(component: Component): Component {
        return PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(PaperAdventure.asAdventure(component)))
    }

    /**
     * Sub-packets go through transformPacket one by one, so one failing sub-packet stays original
     * without affecting the others, and mapNotNull drops any sub-packet whose transformer returned
     * null. The cast fits the bundle constructor's listener type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun transformBundlePacket(packet: ClientboundBundlePacket): Packet<*> {
        val subPackets = packet.subPackets().mapNotNull { transformPacket(it) as Packet<in ClientGamePacketListener>? }
        return ClientboundBundlePacket(subPackets)
    }

    /**
     * Only the display component changes; with HIDE_SCOREBOARD_NUMBERS on, the number format is
     * forced to blank regardless of what the packet carried.
     */
    private fun transformSetScore(packet: ClientboundSetScorePacket): Packet<*> = ClientboundSetScorePacket(
            packet.owner(),
            packet.objectiveName(),
            packet.score(),
            packet.display().map { it.transformGlyphs() },
            if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat()
        )

    /**
     * Methods other than 0 and 2 are returned untouched, so removal packets are never rebuilt. For
     * the others, the fields are written in the order the packet's STREAM_CODEC reads them and
     * then decoded into a new packet.
     */
    private fun transformSetObjective(packet: ClientboundSetObjectivePacket): Packet<*> {
        if (packet.method != 0 && packet.method != 2) return packet
        // An objective without a display name is left as is.
        val component = packet.displayName?.transformGlyphs() ?: return packet

        // Unpooled buffer wrapped with the player's registry access, released in finally even when
        // encoding or decoding throws.
        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), playerRegistryAccess)
        try {
            buf.writeUtf(packet.objectiveName)
            buf.writeByte(packet.method)
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, component)
            buf.writeEnum(packet.renderType)
            NumberFormatTypes.OPTIONAL_STREAM_CODEC.encode(buf, if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.INSTANCE) else packet.numberFormat)
            // Decoding reads the bytes written just above, so the field order here must match the
            // codec exactly.
            return ClientboundSetObjectivePacket.STREAM_CODEC.decode(buf)
        } finally {
            buf.release()
        }
    }

    /**
     * Rebuilt through a buffer like the objective packet, with the transformed display name,
     * prefix and suffix written in codec order.
     */
    private fun transformSetPlayerTeam(packet: ClientboundSetPlayerTeamPacket): Packet<*> {
        // Packets without parameters are returned unchanged.
        val parameters = packet.parameters.getOrNull() ?: return packet
        // The method is the ordinal of teamAction, else the ordinal of playerAction, else
        // EMPTY_TEAM_ACTION, which is 2.
        val method = packet.teamAction?.ordinal ?: packet.playerAction?.ordinal ?: EMPTY_TEAM_ACTION

        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), playerRegistryAccess)
        // Parameters are written for methods 0 and 2, and the player list for 0, 3 and 4; a method
        // of 1 writes only the name and method.
        val shouldHavePlayerList = method == 0 || method == 3 || method == 4
        val shouldHaveParameters = method == 0 || method == 2
        try {
            buf.writeUtf(packet.name)
            buf.writeByte(method)

            if (shouldHaveParameters) {
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, parameters.displayName.transformGlyphs())
                buf.writeByte(parameters.options)
                // A null visibility or collision rule is written as the name of the ALWAYS
                // constant.
                buf.writeUtf(parameters.nametagVisibility ?: Team.Visibility.ALWAYS.name)
                buf.writeUtf(parameters.collisionRule ?: Team.CollisionRule.ALWAYS.name)
                buf.writeEnum(parameters.color)

                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, parameters.playerPrefix.transformGlyphs())
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, parameters.playerSuffix.transformGlyphs())
            }
            if (shouldHavePlayerList) {
                buf.writeCollection(packet.players) { b, name -> b.writeUtf(name) }
            }

            // The vanilla codec decodes the bytes written above into the new packet.
            return ClientboundSetPlayerTeamPacket.STREAM_CODEC.decode(buf)
        } finally {
            buf.release()
        }
    }

    /**
     * Only the motd is transformed; the icon bytes are passed through.
     */
    private fun transformServerData(packet: ClientboundServerDataPacket): Packet<*> {
        return ClientboundServerDataPacket(packet.motd().transformGlyphs(), packet.iconBytes())
    }

    /**
     * Glyph pass first, then unescape, the same order as the other chat paths.
     */
    private fun transformDisguisedChat(packet: ClientboundDisguisedChatPacket): Packet<*> {
        val component = unescapeGlyphs(packet.message().transformGlyphs())
        return ClientboundDisguisedChatPacket(component, packet.chatType())
    }

    /**
     * The signed body and signature are kept as they are, and the transformed text goes only into
     * the unsigned content; when there is none, the body's plain content is used instead.
     */
    private fun transformPlayerChat(packet: ClientboundPlayerChatPacket): Packet<*> {
        val unsignedContent = packet.unsignedContent() ?: Component.literal(packet.body().content())
        val component = unescapeGlyphs(unsignedContent.transformGlyphs())
        // get() throws when the chat type holder has no key; transformPacket then catches it and
        // sends the original packet.
        val key = packet.chatType().chatType().unwrapKey().get()
        // The sender name is transformed and bound into a new chat type together with the original
        // key.
        val name = packet.chatType().name().transformGlyphs()

        return ClientboundPlayerChatPacket(
            packet.sender(),
            packet.index(),
            packet.signature(),
            packet.body(),
            component,
            packet.filterMask(),
            ChatType.bind(key, playerRegistryAccess, name)
        )
    }

    /**
     * The overlay flag is kept, so action-bar system messages stay action-bar messages.
     */
    private fun transformSystemChat(packet: ClientboundSystemChatPacket): Packet<*> {
        return ClientboundSystemChatPacket(unescapeGlyphs(packet.content().transformGlyphs()), packet.overlay())
    }

    /**
     * Title, subtitle, action bar and screen title packets are all rebuilt the same way, with only
     * their text transformed.
     */
    private fun transformSetTitle(packet: ClientboundSetTitleTextPacket): Packet<*> {
        return ClientboundSetTitleTextPacket(packet.text().transformGlyphs())
    }

    private fun transformSetSubtitle(packet: ClientboundSetSubtitleTextPacket): Packet<*> {
        return ClientboundSetSubtitleTextPacket(packet.text().transformGlyphs())
    }

    private fun transformSetActionBar(packet: ClientboundSetActionBarTextPacket): Packet<*> {
        return ClientboundSetActionBarTextPacket(packet.text().transformGlyphs())
    }

    private fun transformOpenScreen(packet: ClientboundOpenScreenPacket): Packet<*> {
        return ClientboundOpenScreenPacket(packet.containerId, packet.type, packet.title.transformGlyphs())
    }

    /**
     * Header and footer are transformed independently.
     */
    private fun transformTabList(packet: ClientboundTabListPacket): Packet<*> {
        val header = packet.header.transformGlyphs()
        return ClientboundTabListPacket(header, packet.footer.transformGlyphs())
    }

    /**
     * The id, url, hash and required flag are kept; an absent prompt stays absent.
     */
    private fun transformResourcePackPush(packet: ClientboundResourcePackPushPacket): Packet<*> {
        return ClientboundResourcePackPushPacket(packet.id(), packet.url(), packet.hash(), packet.required(), packet.prompt().map { it.transformGlyphs() })
    }

    private fun transformDisconnect(packet: ClientboundDisconnectPacket): Packet<*> {
        return ClientboundDisconnectPacket(packet.reason().transformGlyphs())
    }

    /**
     * Each entity data value is rebuilt only when it holds a component; the entity id and every
     * other value are kept. Adventure-backed values keep their serializer, while vanilla
     * components get the COMPONENT or OPTIONAL_COMPONENT serializer.
     */
    @Suppress("UNCHECKED_CAST")
    private fun transformSetEntityData(packet: ClientboundSetEntityDataPacket): Packet<*> {
        val id = packet.id()
        val packedItems = packet.packedItems().map { dataValue ->
            when (val value = dataValue.value()) {
                is AdventureComponent -> SynchedEntityData.DataValue(
                    dataValue.id(),
                    dataValue.serializer() as EntityDataSerializer<AdventureComponent>,
                    AdventureComponent(GlyphHandlers.transformGlyphs(value.`adventure$component`()))
                )

                is Component -> SynchedEntityData.DataValue(
                    dataValue.id(),
                    EntityDataSerializers.COMPONENT,
                    value.transformGlyphs()
                )

                is Optional<*> -> {
                    // An empty Optional gives null here and falls into the else branch, so it is
                    // kept unchanged.
                    val optionalValue = value.getOrNull()

                    when (optionalValue) {
                        is AdventureComponent -> SynchedEntityData.DataValue(
                            dataValue.id(),
                            dataValue.serializer() as EntityDataSerializer<Optional<AdventureComponent>>,
                            Optional.of(AdventureComponent(GlyphHandlers.transformGlyphs(optionalValue.`adventure$component`())))
                        )

                        is Component -> SynchedEntityData.DataValue(
                            dataValue.id(),
                            EntityDataSerializers.OPTIONAL_COMPONENT,
                            Optional.of(optionalValue.transformGlyphs())
                        )

                        else -> dataValue
                    }
                }

                else -> dataValue
            }
        }

        return ClientboundSetEntityDataPacket(id, packedItems)
    }

    /**
     * Only display names change; actions and every other entry field are copied, and a null
     * display name stays null.
     */
    private fun transformPlayerInfoUpdate(packet: ClientboundPlayerInfoUpdatePacket): Packet<*> {
        val actions = packet.actions()
        val entries = packet.entries().map { playerInfo ->
            ClientboundPlayerInfoUpdatePacket.Entry(
                playerInfo.profileId(),
                playerInfo.profile(),
                playerInfo.listed(),
                playerInfo.latency(),
                playerInfo.gameMode(),
                playerInfo.displayName()?.transformGlyphs(),
                playerInfo.chatSession()
            )
        }

        return ClientboundPlayerInfoUpdatePacket(actions, entries)
    }

    /**
     * OperationType is not reachable from this code, so it is loaded reflectively. The packet is
     * encoded, its UUID and operation type are read back, and for ADD and UPDATE_NAME the name
     * and, for ADD, the extra fields are read, then everything is written again with the
     * transformed name and decoded.
     */
    @Suppress("UNCHECKED_CAST")
    private fun transformBossEvent(packet: ClientboundBossEventPacket): Packet<*> {
        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), playerRegistryAccess)
        try {
            // Encoding the whole packet lets the fields be read back in codec order.
            ClientboundBossEventPacket.STREAM_CODEC.encode(buf, packet)
            val uuid = buf.readUUID()
            // If the reflective class was not found, the original packet is returned; the buffer
            // is still released by finally.
            val type = buf.readEnum((bossbarOperationTypeClass ?: return packet) as Class<out Enum<*>?>)

            // Operations other than ADD and UPDATE_NAME carry no name, so those packets are
            // returned as is.
            if (type.name == "ADD" || type.name == "UPDATE_NAME") {
                val name = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf)
                val data = if (type.name == "ADD") {
                    // Only ADD carries progress, colour, overlay and the flags byte, stored in
                    // that order.
                    Quadruple(buf.readFloat(), buf.readEnum(BossEvent.BossBarColor::class.java), buf.readEnum(BossEvent.BossBarOverlay::class.java), buf.readByte().toInt())
                } else null

                // clear resets both indices, so the same buffer is reused for the rewrite.
                buf.clear()
                buf.writeUUID(uuid)
                buf.writeEnum(type)
                // The rewrite must follow the read order exactly, with the transformed name in
                // place of the old one.
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, name.transformGlyphs())

                if (type.name == "ADD" && data != null) {
                    buf.writeFloat(data.first)
                    buf.writeEnum(data.second)
                    buf.writeEnum(data.third)
                    buf.writeByte(data.fourth)
                }

                // Decodes the rewritten bytes into a new boss event packet.
                return ClientboundBossEventPacket.STREAM_CODEC.decode(buf)
            } else return packet
        } finally {
            buf.release()
        }
    }

    // Furniture & hitbox

    private fun handleForgetLevelChunk(packet: ClientboundForgetLevelChunkPacket) {
        // Nothing happens when the furniture factory or its packet manager is absent.
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        // Works only while the server still has the chunk loaded.
        val chunkPos = packet.pos().takeIf { player.world.isChunkLoaded(it.x, it.z) } ?: return
        handleChunkUpdate(chunkPos, packetManager)
    }

    /**
     * Reacts when a chunk is sent so that furniture hitboxes and lights inside it are sent to this
     * player as well.
     */
    private fun handleLevelChunkWithLight(packet: ClientboundLevelChunkWithLightPacket) {
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        // Same lookup as for a forgotten chunk, only while the chunk is loaded server-side.
        val chunkPos = ChunkPos(packet.x, packet.z).takeIf { player.world.isChunkLoaded(it.x, it.z) } ?: return
        handleChunkUpdate(chunkPos, packetManager)
    }

    // Drop updates that would replace the client's hitbox barriers with air
    private fun filterBlockUpdate(packet: ClientboundBlockUpdatePacket): Packet<*>? {
        // Any packet that is not air, or is air at a position that is not a hitbox, is passed on
        // unchanged.
        return if (packet.blockState.isAir && IFurniturePacketManager.blockIsHitbox(Vector(packet.pos.x.toDouble(), packet.pos.y.toDouble(), packet.pos.z.toDouble()), player.world)) null else packet
    }

    // Resend hitbox and light packets of furniture at positions that became air
    private fun handleSectionBlocksUpdate(packet: ClientboundSectionBlocksUpdatePacket) {
        // Only positions that become air are collected, since those are where the client would
        // lose a hitbox barrier or light.
        val packetManager = FurnitureFactory.instance()?.packetManager() ?: return
        val modifiedPositions = mutableSetOf<BlockLocation>()
        // runUpdates visits every position and state in the section update; the set removes
        // duplicate positions.
        packet.runUpdates { pos, state ->
            if (state.isAir) modifiedPositions += BlockLocation(pos.x, pos.y, pos.z)
        }

        // Nothing is scheduled when no position turned into air.
        if (modifiedPositions.isEmpty()) return

        // After a two-tick delay, each position is mapped to a base entity through the hitbox
        // lookup first and the light lookup second; positions matching neither are skipped.
        SchedulerUtils.syncDelayedTask(2L) {
            val playerWorld = player.world
            for (blockLoc in modifiedPositions) {
                val display = IFurniturePacketManager.baseEntityFromHitbox(blockLoc, playerWorld) ?:
                IFurniturePacketManager.baseEntityFromLight(blockLoc, playerWorld) ?: continue

                // Resends run on the entity's own scheduler; these calls pass no player, unlike
                // the chunk path.
                SchedulerUtils.foliaScheduler.runAtEntity(display) {
                    val mechanic = NexoFurniture.furnitureMechanic(display) ?: return@runAtEntity
                    packetManager.sendBarrierHitboxPacket(display, mechanic)
                    packetManager.sendLightMechanicPacket(display, mechanic)
                }
            }
        }
    }

    // Customblocks & furniture custom-sounds

    private fun transformSound(packet: ClientboundSoundPacket): Packet<*> {
        // Sounds without a mapping keep the original packet
        val soundHolder = packet.sound.unwrap().right().getOrNull() ?: return packet
        // The lookup key is the sound location as a string; sounds without a mapping keep the
        // original packet.
        val location = soundMapping[soundHolder.location.toString()] ?: return packet
        // The range comes from the original sound at the packet's volume, so the replacement keeps
        // the same audible distance.
        val newEvent = SoundEvent.createFixedRangeEvent(location, soundHolder.getRange(packet.volume))

        // Source, position, volume, pitch and seed are copied, so only the sound event changes.
        return ClientboundSoundPacket(
            Holder.direct(newEvent),
            packet.source,
            packet.x,
            packet.y,
            packet.z,
            packet.volume,
            packet.pitch,
            packet.seed
        )
    }

    /**
     * The slot's item goes through the same name and lore transform as container contents.
     */
    private fun transformContainerSetSlot(packet: ClientboundContainerSetSlotPacket): Packet<*> {
        return ClientboundContainerSetSlotPacket(
            packet.containerId,
            packet.stateId,
            packet.slot,
            packet.item.transformItemNameLore()
        )
    }

    /**
     * Every item goes through the name and lore transform. The one stack that equals the open
     * anvil's first item has its rename string read here and passed in explicitly.
     */
    private fun transformContainerSetContent(packet: ClientboundContainerSetContentPacket): Packet<*> {
        val items = packet.items.map {
            // takeIf yields null when no anvil is open or this stack differs from the anvil's
            // first item, which sends the item to the plain branch.
            val anvilInv = (player.openInventory.topInventory as? AnvilInventory).takeIf { anvilInv ->
                anvilInv != null && anvilInv.firstItem == it.bukkitStack
            }

            if (anvilInv == null) it.transformItemNameLore() else {
                val originalRenameString = it.get(DataComponents.CUSTOM_DATA)
                    ?.takeIf { c -> c.contains("PublicBukkitValues") }
                    ?.copyTag()?.getCompound("PublicBukkitValues")
                    ?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeIf { str -> str.isNotEmpty() }

                // Passing the rename explicitly skips the lookup inside the transform.
                it.transformItemNameLore(originalName = originalRenameString)
            }
        }

        // The carried item is transformed as well.
        return ClientboundContainerSetContentPacket(
            packet.containerId,
            packet.stateId,
            NonNullList.create<ItemStack>().apply { addAll(items) },
            packet.carriedItem.transformItemNameLore()
        )
    }

    /**
     * Only the offers are transformed; container id, villager level, xp and flags are copied.
     */
    private fun transformMerchantOffers(packet: ClientboundMerchantOffersPacket): Packet<*> {
        return ClientboundMerchantOffersPacket(packet.containerId, transform(packet.offers), packet.villagerLevel, packet.villagerXp, packet.showProgress(), packet.canRestock())
    }

    /**
     * Shared by every handler and initialised when the class is first used, which needs
     * MinecraftServer.getServer() to already return a server.
     */
    companion object {

        /**
         * Null when the nested class cannot be loaded, in which case boss bar packets are passed
         * through untransformed.
         */
        private val bossbarOperationTypeClass = runCatching {
            Class.forName("net.minecraft.network.protocol.game.ClientboundBossEventPacket\$OperationType").asSubclass(Enum::class.java)
        }.getOrNull()

        /**
         * Fallback method used when a team packet reports neither a team action nor a player
         * action.
         */
        private const val EMPTY_TEAM_ACTION = 2

        /**
         * Built once from the running server's registries at class initialisation.
         */
        private val registryAccess = MinecraftServer.getServer().registryAccess()
        private val decorator: Function<ByteBuf, RegistryFriendlyByteBuf> = RegistryFriendlyByteBuf.decorator(registryAccess)
        private val protocolInfo: ProtocolInfo<ClientGamePacketListener> = GameProtocols.CLIENTBOUND.bind(RegistryFriendlyByteBuf.decorator(registryAccess))
        /**
         * Read once at class load, so a later setting change is not reflected in this value.
         */
        private val handlePacketEvents = Settings.FORMAT_PACKET_EVENTS.toBool()

        /**
         * Built on first use, then shared by all handlers.
         */
        private val soundMapping by lazy {
            ConcurrentHashMap<String, ResourceLocation?>().apply {
                // Vanilla and Nexo sound lists are paired by index; a vanilla entry with no Nexo
                // entry at that index is skipped, so lists of 5 and 4 entries give 4 mappings.
                BlockSounds.VANILLA_WOOD_SOUNDS.forEachIndexed { index: Int, s: String ->
                    BlockSounds.NEXO_WOOD_SOUNDS.getOrNull(index)?.let { put(s, ResourceLocation.tryParse(it)) }
                }
                BlockSounds.VANILLA_STONE_SOUNDS.forEachIndexed { index: Int, s: String ->
                    BlockSounds.NEXO_STONE_SOUNDS.getOrNull(index)?.let { put(s, ResourceLocation.tryParse(it)) }
                }
            }
        }
    }
}
