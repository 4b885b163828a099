/*
 * Makes a player look as if they are lying in a furniture bed by sending packets for a copy of
 * that player (`playerNpc`, a ServerPlayer used here only to build packets) and for a bed block
 * placed under the furniture at the world's minimum height. `spawn` copies the real player's state
 * onto the copy, hides the player's own equipment and sends the copy to every connection tracking
 * the display entity. `refresh` does nothing until `spawn` sets `update`. After that it keeps that
 * set of connections current and resends head rotation, equipment and skin changes. `remove` hides
 * the copy and gives the real player back the state that `spawn` moved. Packets built once in lazy
 * properties are shared by all connections, and `trackedPlayers` is the list every send goes
 * through.
 */
package com.nexomc.nexo.nms.v1_21_R4.furniture.bed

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
import net.minecraft.world.entity.PositionMoveRotation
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

class FurnitureBedPacket(val bedPlayer: Player, val baseEntity: ItemDisplay, val bedEntity: FurnitureBedEntity, val bed: FurnitureBed) : IFurnitureBedPacket {

    val serverPlayer: ServerPlayer = (bedPlayer as CraftPlayer).handle
    /**
     * `createNpc` reads `serverPlayer`, so this property must stay after it in the declaration
     * order.
     */
    val playerNpc = createNpc()
    /**
     * The x and z come from the bed entity, but y is the world's minimum height, so the fake bed
     * block sits at the bottom of the world. `bedBlock` captures the real block there, and
     * `removeNpc` sends it back.
     */
    var blockLocation = Location(baseEntity.world, bedEntity.x, baseEntity.world.minHeight.toDouble(), bedEntity.z)
    var bedBlock: Block = blockLocation.block
    /**
     * Computed once from `blockLocation`, so reassigning `blockLocation` later does not move
     * `bedPos`.
     */
    val bedPos = BlockPos(blockLocation.blockX, blockLocation.blockY, blockLocation.blockZ)
    /**
     * Taken once from the display entity's yaw at construction. The bed facing and the head
     * clamping in `updateHeadRotation` both depend on it.
     */
    var headRot = headRotation()

    /**
     * Each lazy packet is built on first use and then reused for every connection. The bed is the
     * HEAD part and faces opposite `headRot`.
     */
    val setBedPacket by lazy {
        ClientboundBlockUpdatePacket(
            bedPos,
            Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, headRot.opposite).setValue(BedBlock.PART, BedPart.HEAD)
        )
    }

    val addNpcInfoPacket by lazy {
        val entries = EnumSet.of(
            ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
            ClientboundPlayerInfoUpdatePacket.Action.INITIALIZE_CHAT,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME
        )
        // Adds the copy as a player-info entry under its own UUID and the real player's name.
        return@lazy ClientboundPlayerInfoUpdatePacket(entries, mutableListOf(playerNpc))
    }

    val removeNpcInfoPacket by lazy { ClientboundPlayerInfoRemovePacket(mutableListOf(playerNpc.uuid)) }
    val removeNpcPacket by lazy { ClientboundRemoveEntitiesPacket(playerNpc.id) }

    val createNpcPacket by lazy {
        // The copy's yaw is passed twice, as the head yaw and as the double argument. The int data
        // argument is 0.
        ClientboundAddEntityPacket(playerNpc.id, playerNpc.uuid, playerNpc.x, playerNpc.y, playerNpc.z, playerNpc.xRot, playerNpc.yRot, playerNpc.type, 0, playerNpc.deltaMovement, playerNpc.yHeadRot.toDouble())
    }

    val teleportNpcPacket by lazy {
        ClientboundTeleportEntityPacket(playerNpc.id, PositionMoveRotation.of(playerNpc), mutableSetOf(), false)
    }

    val attributeNpcPacket by lazy {
        ClientboundUpdateAttributesPacket(playerNpc.id, serverPlayer.attributes.syncableAttributes)
    }

    val metaNpcPacket by lazy {
        // Built on the first `addNpc`, after `spawn` has set the pose and copied values. Dirty
        // values are packed if any exist, otherwise all non-default values. Because the packet is
        // cached, connections added later get this same snapshot, and only `updateSkin` sends
        // later changes.
        val packedItems = if (playerNpc.entityData.isDirty) playerNpc.entityData.packDirty() else playerNpc.entityData.nonDefaultValues
        ClientboundSetEntityDataPacket(playerNpc.id, packedItems)
    }

    val bundle by lazy {
        // The info entry comes before the entity that uses its UUID. The bed block comes before
        // the metadata that points the sleeping pose at `bedPos`.
        ClientboundBundlePacket(listOf(addNpcInfoPacket, createNpcPacket, setBedPacket, metaNpcPacket, attributeNpcPacket, teleportNpcPacket))
    }

    override fun spawn() {
        // Rebuilt from the display entity's current trackers, so a repeated `spawn` starts from a
        // fresh list.
        trackedPlayers.clear()
        trackedPlayers.addAll(baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection })

        // The glowing tag moves from the player to the copy, and `remove` moves it back.
        playerNpc.setGlowingTag(serverPlayer.hasGlowingTag())
        if (serverPlayer.hasGlowingTag()) serverPlayer.setGlowingTag(false)

        playerNpc.entityData.set(POSE_ACCESSOR, Pose.SLEEPING)
        playerNpc.entityData.set(BLOCK_POS_ACCESSOR, Optional.of(bedPos))
        // Copies the values at these accessor indices from the player to the copy. Indices 19 and
        // 20 are then cleared on the player, and `remove` restores them from the copy.
        playerNpc.entityData.set(BYTE_ACCESSOR_17, serverPlayer.entityData.get(BYTE_ACCESSOR_17))
        playerNpc.entityData.set(BYTE_ACCESSOR_18, serverPlayer.entityData.get(BYTE_ACCESSOR_18))
        playerNpc.entityData.set(COMPOUND_ACCESSOR_19, serverPlayer.entityData.get(COMPOUND_ACCESSOR_19))
        playerNpc.entityData.set(COMPOUND_ACCESSOR_20, serverPlayer.entityData.get(COMPOUND_ACCESSOR_20))

        serverPlayer.entityData.set(COMPOUND_ACCESSOR_19, CompoundTag())
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_20, CompoundTag())
        // Shared flag 5 is set on the real player here, and again on every `refresh`.
        serverPlayer.setSharedFlag(5, true)

        setEquipmentVisibility(false)

        if (bed.skipNight) bedPlayer.setSleepingIgnored(true)
        if (bed.resetPhantoms) bedPlayer.setStatistic(Statistic.TIME_SINCE_REST, 0)

        // The copy is sent and the listener registered before `update` is set, so `refresh` only
        // starts working once setup is finished.
        trackedPlayers.forEach(::addNpc)
        FurnitureFactory.instance()?.registerListeners(listener)
        update = true
    }

    override fun refresh() {
        if (!update) return
        // Show the NPC to players that started tracking the furniture and hide it from those that stopped
        val trackedBy = baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection }
        // Compares against a snapshot of the trackers. For example, with trackers [A, B] and
        // `trackedPlayers` [B, C], A gets `addNpc` and C gets `removeNpc`.
        trackedBy.filter { it !in trackedPlayers }.forEach { trackedPlayers.add(it).also { _ -> addNpc(it) } }
        trackedPlayers.filter { it !in trackedBy }.forEach { trackedPlayers.remove(it).also { _ -> removeNpc(it) } }

        updateHeadRotation()
        serverPlayer.setSharedFlag(5, true)
        updateEquipment()
        setEquipmentVisibility(false)
        updateSkin()
    }

    override fun remove() {
        // Cleared first so `refresh` stops resending while the state is being undone.
        update = false
        HandlerList.unregisterAll(listener)
        // Despawns the copy on each tracked connection but leaves the list in place, since `spawn`
        // clears it.
        trackedPlayers.forEach(::removeNpc)
        if (bed.skipNight) bedPlayer.setSleepingIgnored(false)
        serverPlayer.persistentInvisibility = false
        serverPlayer.setInvisible(false)
        // `true` resends the player's real items to trackers, undoing the empty slots sent while
        // lying down.
        setEquipmentVisibility(true)
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_19, playerNpc.entityData.get(COMPOUND_ACCESSOR_19))
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_20, playerNpc.entityData.get(COMPOUND_ACCESSOR_20))
        serverPlayer.setGlowingTag(playerNpc.hasGlowingTag())
    }

    /**
     * Sends the whole bundle, then the same teleport packet twice more through nested
     * `runTaskLater(1)` calls.
     */
    private fun addNpc(player: Connection): Unit = with (player) {
        send(bundle)
        SchedulerUtils.runTaskLater(1) {
            send(teleportNpcPacket)
            SchedulerUtils.runTaskLater(1) {
                send(teleportNpcPacket)
            }
        }
    }

    private fun removeNpc(player: Connection) = with (player) {
        send(removeNpcInfoPacket)
        send(removeNpcPacket)
        // Sends that player the real block data at `blockLocation`, replacing the fake bed.
        player.player.bukkitEntity.sendBlockChange(blockLocation, bedBlock.blockData)
    }

    private fun createNpc(): ServerPlayer {
        val serverLevel = (baseEntity.world as CraftWorld).handle
        // Uses a random UUID with the player's name and copies the real profile's properties, so
        // the copy's UUID differs from the player's.
        val gameProfile = GameProfile(UUID.randomUUID(), bedPlayer.name)
        gameProfile.properties.putAll(serverPlayer.gameProfile.properties)
        val syncData = serverPlayer.clientInformation()
        return ServerPlayer((Bukkit.getServer() as CraftServer).server, serverLevel, gameProfile, syncData).apply {
            this.connection = serverPlayer.connection
            // Raises the copy by 0.1125 multiplied by the player's scale, and shares the real
            // player's connection.
            setPos(bedEntity.x, bedEntity.y + 0.1125 * serverPlayer.scale, bedEntity.z)
            setRot(0f, 0f)
        }
    }

    /**
     * Maps the display yaw to a direction. For example, 180 or -180 gives NORTH, -90 gives EAST, 0
     * gives SOUTH, and 90 gives WEST.
     */
    private fun headRotation(): Direction = when {
        baseEntity.yaw >= 135f || baseEntity.yaw < -135f -> Direction.NORTH
        baseEntity.yaw >= -135f && baseEntity.yaw < -45f -> Direction.EAST
        baseEntity.yaw >= -45f && baseEntity.yaw < 45f -> Direction.SOUTH
        baseEntity.yaw >= 45f -> Direction.WEST
        else -> Direction.NORTH
    }

    private fun setEquipmentVisibility(visibility: Boolean) {
        // With `false`, every slot of the real player's entity is sent as EMPTY. With `true`, each
        // slot's current item is sent.
        val equipment = EquipmentSlot.entries.map { slot -> Pair.of(slot, (if (visibility) serverPlayer.getItemBySlot(slot) else null) ?: ItemStack.EMPTY) }
        val equipmentPacket = ClientboundSetEquipmentPacket(serverPlayer.id, equipment)
        trackedPlayers.forEach { it.send(equipmentPacket) }
    }

    /**
     * Created with the object, registered in `spawn` and unregistered in `remove`.
     */
    private val listener: Listener = FurnitureBedListener(bedPlayer, bed)
    /**
     * Connections that have currently been sent the copy. Every packet in this class goes through
     * this list.
     */
    private val trackedPlayers = mutableListOf<Connection>()
    private var equipmentSlotCache = NonNullList.create<ItemStack>()
    /**
     * Set on the first call to `updateEquipment` with a changed inventory. The check there reads
     * it only after the contents compare equal.
     */
    lateinit var mainSlotCache: ItemStack
    /**
     * Starts at 0, so if the player's yaw is exactly 0 at first, no head packet is sent until the
     * yaw changes.
     */
    var headRotCache = 0f
    var update: Boolean = false


    /**
     * Brings a negative yaw into range once. For example, -30 becomes 330.
     */
    private fun fixYaw(yaw: Float): Float =
        ((if (yaw < 0) yaw + 360.0f else yaw) % 360.0f)

    /**
     * Scales degrees to 256 steps per turn. For example, 45 becomes 32, 90 becomes 64, and -30
     * becomes -21.
     */
    private fun fixedRotation(rotation: Float): Byte =
        (rotation * 256.0f / 360.0f).toInt().toByte()

    private fun updateHeadRotation() {
        // Runs only when the player's yaw differs from the last value sent.
        bedPlayer.yaw.takeIf { headRotCache != it }?.let {
            headRotCache = it
            var originYaw = it
            // Shifts the yaw by the bed's facing so that a value near 0 means looking along the
            // bed. The result is then clamped to ±45. For example, with SOUTH, a yaw of 100 gives
            // 45 (byte 32), and 330 gives -30 (byte -21).
            if (headRot == Direction.WEST) originYaw -= 90
            if (headRot == Direction.EAST) originYaw += 90
            if (headRot == Direction.NORTH) originYaw -= 180
            originYaw = fixYaw(originYaw)
            val finalValue = fixedRotation(
                if (originYaw >= 315) originYaw - 360
                else if (originYaw <= 45) originYaw
                else if (originYaw >= 180) -45f
                else 45f
            )
            val headRotPacket = ClientboundRotateHeadPacket(playerNpc, finalValue)
            trackedPlayers.forEach { it.send(headRotPacket) }
        }
    }

    private fun updateSkin() {
        // The copy is invisible exactly when the player has the invisibility effect.
        playerNpc.setInvisible(serverPlayer.activeEffects.containsKey(MobEffects.INVISIBILITY))
        playerNpc.entityData.apply {
            set(BYTE_ACCESSOR_17, serverPlayer.entityData.get(BYTE_ACCESSOR_17))
            set(BYTE_ACCESSOR_18, serverPlayer.entityData.get(BYTE_ACCESSOR_18))
        }.packDirty()?.let { packedItems ->
            val metaUpdatePacket = ClientboundSetEntityDataPacket(playerNpc.id, packedItems)
            trackedPlayers.forEach { it.send(metaUpdatePacket) }
        }
    }

    private fun updateEquipment() {
        val mainSlot = serverPlayer.getItemBySlot(EquipmentSlot.MAINHAND)
        // Skips the update when both the cached inventory copy and the main-hand item equal the
        // current ones.
        if (equipmentSlotCache == serverPlayer.inventory.contents && mainSlotCache == mainSlot) return
        equipmentSlotCache.clear()
        equipmentSlotCache.addAll(serverPlayer.inventory.contents)
        mainSlotCache = mainSlot

        // Shows the player's real items on the copy, while `refresh` keeps them hidden on the
        // player. The container is then resent to the player.
        val equipmentList = EquipmentSlot.entries.map { Pair.of(it, serverPlayer.getItemBySlot(it)) }
        val setEquipmentPacket = ClientboundSetEquipmentPacket(playerNpc.id, equipmentList)
        trackedPlayers.forEach { it.send(setEquipmentPacket) }
        serverPlayer.containerMenu.sendAllDataToRemote()
    }

    /**
     * Accessors at fixed data indices, used to read and write both the copy's and the player's
     * entity data.
     */
    companion object {
        private val POSE_ACCESSOR = EntityDataSerializers.POSE.createAccessor(6)
        private val BLOCK_POS_ACCESSOR: EntityDataAccessor<Optional<BlockPos>> = EntityDataSerializers.OPTIONAL_BLOCK_POS.createAccessor(14)
        private val BYTE_ACCESSOR_17 = EntityDataSerializers.BYTE.createAccessor(17)
        private val BYTE_ACCESSOR_18 = EntityDataSerializers.BYTE.createAccessor(18)
        private val COMPOUND_ACCESSOR_19 = EntityDataSerializers.COMPOUND_TAG.createAccessor(19)
        private val COMPOUND_ACCESSOR_20 = EntityDataSerializers.COMPOUND_TAG.createAccessor(20)
    }
}
