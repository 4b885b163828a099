/*
 * Shows a sleeping copy of a player lying on a furniture bed to everyone tracking the bed's
 * display entity, using only client-bound packets. On construction it builds a server-side player
 * entity that copies the real player's name, profile properties and client settings, and a fake
 * bed block at the bottom of the world for it to sleep on. spawn moves the real player's equipment
 * and glow onto the copy and shows the copy to current viewers. Each refresh call then syncs
 * viewers, head turn, equipment and effects, and remove reverses all of it. The update flag keeps
 * refresh idle before spawn and after remove.
 */
package com.nexomc.nexo.nms.v1_21_R1.furniture.bed

import com.mojang.authlib.GameProfile
import com.mojang.datafixers.util.Pair
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBedListener
import com.nexomc.nexo.mechanics.furniture.bed.IFurnitureBedPacket
import com.nexomc.nexo.utils.SchedulerUtils
import java.util.EnumSet
import java.util.Optional
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.NonNullList
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.Connection
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.Pose
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.BedBlock
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.properties.BedPart
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Statistic
import org.bukkit.block.Block
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

/**
 * Holds one sleeping copy for one player on one bed; every packet goes to the Connection objects
 * in trackedPlayers, never to the real player's own view of themselves.
 */
class FurnitureBedPacket(
    val bedPlayer: Player,
    val baseEntity: ItemDisplay,
    val bedEntity: FurnitureBedEntity,
    val bed: FurnitureBed
) : IFurnitureBedPacket {
    /**
     * Must stay declared before playerNpc, because createNpc reads it during construction.
     */
    val serverPlayer: ServerPlayer = (bedPlayer as CraftPlayer).handle
    val playerNpc: ServerPlayer = createNpc()
    /**
     * The fake bed sits at the world's minimum height under the bed entity's x and z, so it can be
     * set on clients without touching the furniture's own blocks.
     */
    var blockLocation: Location = Location(baseEntity.world, bedEntity.x, baseEntity.world.minHeight.toDouble(), bedEntity.z)
    var bedBlock: Block = blockLocation.block
    val bedPos: BlockPos = BlockPos(blockLocation.blockX, blockLocation.blockY, blockLocation.blockZ)
    /**
     * Fixed at construction from the base entity's yaw; both the fake bed's facing and the
     * head-turn math in updateHeadRotation depend on it.
     */
    var headRot: Direction = headRotation()

    /**
     * The bed faces opposite headRot, and it is the HEAD part, which is the block the sleeping
     * pose is anchored to.
     */
    val setBedPacket: ClientboundBlockUpdatePacket by lazy {ClientboundBlockUpdatePacket(bedPos, Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, headRot.opposite).setValue(BedBlock.PART, BedPart.HEAD))}
    /**
     * The NPC needs a player-info entry on the client before its entity can be spawned, which is
     * why this packet comes first in the bundle.
     */
    val addNpcInfoPacket: ClientboundPlayerInfoUpdatePacket by lazy {ClientboundPlayerInfoUpdatePacket(EnumSet.of(
        ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
        ClientboundPlayerInfoUpdatePacket.Action.INITIALIZE_CHAT,
        ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
        ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
        ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME,
    ), mutableListOf(playerNpc))}
    val removeNpcInfoPacket: ClientboundPlayerInfoRemovePacket by lazy {ClientboundPlayerInfoRemovePacket(mutableListOf(playerNpc.getUUID()))}
    val removeNpcPacket: ClientboundRemoveEntitiesPacket by lazy {ClientboundRemoveEntitiesPacket(playerNpc.id)}
    /**
     * Like every lazy packet here, this is built once on first use and reused, so it freezes the
     * NPC's state at the first addNpc call.
     */
    val createNpcPacket: ClientboundAddEntityPacket by lazy {ClientboundAddEntityPacket(playerNpc.id, playerNpc.uuid, playerNpc.x, playerNpc.y, playerNpc.z, playerNpc.xRot, playerNpc.yRot, playerNpc.type, 0, playerNpc.deltaMovement, playerNpc.yHeadRot.toDouble())}
    /**
     * The NPC is marked as not on the ground just before this packet is built, so the teleport
     * carries that flag.
     */
    val teleportNpcPacket: ClientboundTeleportEntityPacket by lazy {playerNpc.apply { setOnGround(false) }; ClientboundTeleportEntityPacket(playerNpc)}
    val attributeNpcPacket: ClientboundUpdateAttributesPacket by lazy {ClientboundUpdateAttributesPacket(playerNpc.id, serverPlayer.attributes.syncableAttributes)}
    /**
     * Evaluated first inside spawn, after POSE, SLEEPING_POS_ID and the copied flags are set, so
     * it sends the dirty values if any remain and otherwise every non-default value.
     */
    val metaNpcPacket: ClientboundSetEntityDataPacket by lazy {val it = playerNpc.entityData; ClientboundSetEntityDataPacket(playerNpc.id, if (it.isDirty) it.packDirty() else it.nonDefaultValues)}
    /**
     * Order matters: info entry, entity, bed block, data (pose and sleeping position), attributes,
     * then position.
     */
    val bundle: ClientboundBundlePacket by lazy {ClientboundBundlePacket(listOf(addNpcInfoPacket, createNpcPacket, setBedPacket, metaNpcPacket, attributeNpcPacket, teleportNpcPacket))}

    /**
     * Starts empty, so it can never equal the full inventory list on the first updateEquipment
     * call.
     */
    private var equipmentSlotCache: NonNullList<ItemStack> = NonNullList.create()
    lateinit var mainSlotCache: ItemStack
    var headRotCache: Float = 0F

    /**
     * Set true only at the end of spawn and false first thing in remove.
     */
    var update: Boolean = false

    /**
     * Viewers that have been sent the NPC; refresh diffs this against the base entity's current
     * trackers.
     */
    private val trackedPlayers: MutableList<Connection> = mutableListOf()
    /**
     * Registered in spawn and unregistered in remove, so it lives exactly as long as the bed is in
     * use.
     */
    private val listener: Listener = FurnitureBedListener(bedPlayer, bed)

    override fun spawn() {
        trackedPlayers.clear()
        // Replaces any previous viewer list, so calling spawn again starts from the current
        // trackers.
        trackedPlayers.addAll(baseEntity.trackedBy.map {(it as CraftPlayer).handle.connection.connection})
        // The glow moves from the real player to the NPC here, and remove moves it back.
        playerNpc.setGlowingTag(serverPlayer.hasGlowingTag())
        if (serverPlayer.hasGlowingTag()) serverPlayer.setGlowingTag(false)
        playerNpc.entityData.set(POSE, Pose.SLEEPING)
        playerNpc.entityData.set(SLEEPING_POS_ID, Optional.of(bedPos))
        // Items and flags are copied to the NPC before the player's armour and hand tags are
        // blanked; reversing these steps would copy empty tags.
        playerNpc.entityData.set(LIVING_ENTITY_FLAGS, serverPlayer.entityData.get(LIVING_ENTITY_FLAGS))
        playerNpc.entityData.set(ARMOR_STAND_FLAGS, serverPlayer.entityData.get(ARMOR_STAND_FLAGS))
        playerNpc.entityData.set(ARMOR_ITEMS, serverPlayer.entityData.get(ARMOR_ITEMS))
        playerNpc.entityData.set(HAND_ITEMS, serverPlayer.entityData.get(HAND_ITEMS))
        serverPlayer.entityData.set(ARMOR_ITEMS, CompoundTag())
        serverPlayer.entityData.set(HAND_ITEMS, CompoundTag())
        serverPlayer.setSharedFlag(5, true)
        setEquipmentVisibility(false)

        // Undone in remove only under the same skipNight condition.
        if (bed.skipNight) bedPlayer.setSleepingIgnored(true)
        if (bed.resetPhantoms) bedPlayer.setStatistic(Statistic.TIME_SINCE_REST, 0)

        trackedPlayers.forEach(::addNpc)
        FurnitureFactory.instance()?.registerListeners(listener)
        update = true
    }

    override fun refresh() {
        if (!update) return
        // Compares connection objects, so a player who reconnects counts as a new viewer and gets
        // the NPC again.
        val players = baseEntity.trackedBy.map {(it as CraftPlayer).handle.connection.connection}
        players.forEach {
            if (trackedPlayers.contains(it)) return@forEach
            trackedPlayers.add(it)
            addNpc(it)
        }

        // Iterates a copy because entries are removed from trackedPlayers inside the loop.
        trackedPlayers.toList().forEach {
            if (!players.contains(it)) {
                trackedPlayers.remove(it)
                removeNpc(it)
            }
        }
        // Runs on every refresh, so the real player's hidden equipment and shared flag are sent
        // again even if something else resent them.
        updateHeadRotation()
        serverPlayer.setSharedFlag(5, true)
        updateEquipment()
        setEquipmentVisibility(false)
        updateSkin()
    }

    override fun remove() {
        update = false
        HandlerList.unregisterAll(listener)
        // The NPC and fake bed are cleared from viewers before the real player's items, visibility
        // and glow are restored.
        trackedPlayers.forEach(::removeNpc)
        if (bed.skipNight) bedPlayer.setSleepingIgnored(false)
        serverPlayer.persistentInvisibility = false
        serverPlayer.isInvisible = false
        setEquipmentVisibility(true)
        // Restores the tags saved onto the NPC in spawn; the NPC data acts as the only backup of
        // them.
        serverPlayer.entityData.set(ARMOR_ITEMS, playerNpc.entityData.get(ARMOR_ITEMS))
        serverPlayer.entityData.set(HAND_ITEMS, playerNpc.entityData.get(HAND_ITEMS))
        serverPlayer.setGlowingTag(playerNpc.hasGlowingTag())
    }

    private fun addNpc(player: Connection) {
        player.send(bundle)
        // The same teleport is resent one and two ticks after the bundle.
        SchedulerUtils.runTaskLater(1L) {
            player.send(teleportNpcPacket)
            SchedulerUtils.runTaskLater(1L) {
                player.send(teleportNpcPacket)
            }
        }
    }

    private fun removeNpc(player: Connection) {
        player.send(removeNpcInfoPacket)
        player.send(removeNpcPacket)
        // Replaces the fake bed with the real block data at that spot on this viewer's client.
        player.player.bukkitEntity.sendBlockChange(blockLocation, bedBlock.blockData)
    }

    private fun createNpc(): ServerPlayer {
        val level = (baseEntity.world as CraftWorld).handle
        // A fresh random UUID keeps the NPC's info entry and entity apart from the real player's,
        // while the copied profile properties carry the same skin.
        val gameProfile = GameProfile(UUID.randomUUID(), bedPlayer.name)
        gameProfile.properties.putAll(serverPlayer.gameProfile.properties)
        val clientInformation = serverPlayer.clientInformation()

        return ServerPlayer((Bukkit.getServer() as CraftServer).server, level, gameProfile, clientInformation).apply {
            // The NPC shares the real player's connection object.
            connection = serverPlayer.connection
            setPos(bedEntity.x, bedEntity.y + 0.1125 * serverPlayer.getScale(), bedEntity.z)
            setRot(0F, 0F)
        }
    }

    /**
     * Maps the base entity's yaw into four quadrants, e.g. 100 to WEST, -90 to EAST, 0 to SOUTH,
     * 170 or -170 to NORTH; only NaN falls to the else branch.
     */
    private fun headRotation(): Direction {
        val yaw = baseEntity.yaw
        return when {
            yaw >= 135 || yaw < -135 -> Direction.NORTH
            yaw >= -135 && yaw < -45 -> Direction.EAST
            yaw >= -45 && yaw < 45 -> Direction.SOUTH
            yaw >= 45 -> Direction.WEST
            else -> Direction.NORTH
        }
    }

    /**
     * Sends the slots of the real player entity, not the NPC: actual items when true, empty stacks
     * in every slot when false.
     */
    private fun setEquipmentVisibility(visibility: Boolean) {
        val equipmentList = EquipmentSlot.entries.map { Pair.of(it, if (visibility) serverPlayer.getItemBySlot(it) ?: ItemStack.EMPTY else ItemStack.EMPTY) }
        val setEquipmentPacket = ClientboundSetEquipmentPacket(serverPlayer.id, equipmentList)
        trackedPlayers.forEach { it.send(setEquipmentPacket) }
    }

    /**
     * Maps yaw into 0 to 360, e.g. -30 becomes 330 and 360 becomes 0.
     */
    private fun Float.fixYaw() = (if (this < 0F) 360F + this else this) % 360F

    /**
     * Scales degrees to the 256-step byte angle, e.g. 45 gives 32 and -45 gives -32; the result is
     * truncated toward zero.
     */
    private fun Float.fixedRotation(): Byte = ((this * 256F / 360F).toInt().toByte())

    private fun updateHeadRotation() {
        // Does nothing while the player's yaw equals the last value sent.
        bedPlayer.yaw.takeIf { headRotCache != it }?.also {headRotation ->
            headRotCache = headRotation
            // Offsets the yaw by the bed's direction so that 0 means looking straight along the
            // bed, whatever way it faces.
            var playerYaw = headRotation
            if (headRot == Direction.WEST) playerYaw -= 90F
            if (headRot == Direction.EAST) playerYaw += 90F
            if (headRot == Direction.NORTH) playerYaw -= 180F

            playerYaw = playerYaw.fixYaw()
            // Clamps the head turn to 45 degrees either way, e.g. a WEST bed with yaw 120 gives 30
            // and byte 21; an offset yaw of 330 gives -30; 200 gives -45; 100 gives 45.
            val rot = when {
                playerYaw >= 315F -> playerYaw -360
                playerYaw <= 45F -> playerYaw
                playerYaw >= 180F-> -45F
                else -> 45F
            }.fixedRotation()

            ClientboundRotateHeadPacket(playerNpc, rot).also {packet -> trackedPlayers.forEach{it.send(packet)} }
        }
    }

    private fun updateSkin() {
        // Mirrors the potion effect, so an invisible player also has an invisible sleeping copy.
        playerNpc.isInvisible = serverPlayer.activeEffects.containsKey(MobEffects.INVISIBILITY)
        playerNpc.entityData.apply {
            set(LIVING_ENTITY_FLAGS, serverPlayer.entityData.get(LIVING_ENTITY_FLAGS))
            set(ARMOR_STAND_FLAGS, serverPlayer.entityData.get(ARMOR_STAND_FLAGS))
            // Sends only when the copied flags actually changed, since nothing is packed when no
            // value is dirty.
            packDirty()?.let {packedValues -> trackedPlayers.forEach {it.send(ClientboundSetEntityDataPacket(playerNpc.id, packedValues)) }}
        }
    }

    private fun updateEquipment() {
        val mainItemStack = serverPlayer.getItemBySlot(EquipmentSlot.MAINHAND)
        // On the first call the empty cache never matches, so the short-circuit skips reading
        // mainSlotCache before it is initialised.
        if (equipmentSlotCache == serverPlayer.inventory.contents && mainSlotCache == mainItemStack) return
        equipmentSlotCache.clear()
        equipmentSlotCache.addAll(serverPlayer.inventory.contents)
        mainSlotCache = mainItemStack

        // Unlike setEquipmentVisibility, this targets the NPC's id and always sends the real
        // items.
        val equipmentList = EquipmentSlot.entries.map { Pair.of(it, serverPlayer.getItemBySlot(it)) }
        val setEquipmentPacket = ClientboundSetEquipmentPacket(playerNpc.id, equipmentList)
        trackedPlayers.forEach { it.send(setEquipmentPacket) }
        // Also resends the player's open menu to their own client.
        serverPlayer.containerMenu.sendAllDataToRemote()
    }


    companion object {
        // Player entity data slots, addressed by their raw index
        private val POSE: EntityDataAccessor<Pose> = EntityDataSerializers.POSE.createAccessor(6)
        private val SLEEPING_POS_ID: EntityDataAccessor<Optional<BlockPos>> = EntityDataSerializers.OPTIONAL_BLOCK_POS.createAccessor(14)
        private val LIVING_ENTITY_FLAGS: EntityDataAccessor<Byte> = EntityDataSerializers.BYTE.createAccessor(17)
        private val ARMOR_STAND_FLAGS: EntityDataAccessor<Byte> = EntityDataSerializers.BYTE.createAccessor(18)
        private val ARMOR_ITEMS: EntityDataAccessor<CompoundTag> = EntityDataSerializers.COMPOUND_TAG.createAccessor(19)
        private val HAND_ITEMS: EntityDataAccessor<CompoundTag> = EntityDataSerializers.COMPOUND_TAG.createAccessor(20)
    }
}
