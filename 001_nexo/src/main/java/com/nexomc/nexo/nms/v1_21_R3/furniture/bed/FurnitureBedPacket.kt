/*
 * Shows a player lying in a furniture bed by sending packets for a sleeping copy of that player,
 * while the real player's body and equipment are hidden from viewers. FurnitureBedPacket builds
 * the copy as a detached ServerPlayer and lazily builds the packets that describe it. spawn() must
 * run first: it moves state from the real player onto the copy, fills the viewer list, sends the
 * bundle and sets the flag that lets refresh() work. refresh() is meant to be called repeatedly to
 * sync viewers, head turn, equipment and skin, and remove() hands the moved state back.
 */
package com.nexomc.nexo.nms.v1_21_R3.furniture.bed

import com.mojang.authlib.GameProfile
import com.mojang.datafixers.util.Pair
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBedListener
import com.nexomc.nexo.mechanics.furniture.bed.IFurnitureBedPacket
import com.nexomc.nexo.utils.SchedulerUtils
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
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import java.util.EnumSet
import java.util.Optional
import java.util.UUID

/**
 * One instance handles one player in one bed; trackedPlayers is the state shared by spawn, refresh
 * and remove, and every packet goes only to the connections in it.
 */
class FurnitureBedPacket(
    val bedPlayer: Player,
    val baseEntity: ItemDisplay,
    val bedEntity: FurnitureBedEntity,
    val bed: FurnitureBed
) : IFurnitureBedPacket {

    /**
     * Must be declared before playerNpc, because properties initialize in order and createNpc()
     * reads serverPlayer.
     */
    val serverPlayer = (bedPlayer as CraftPlayer).handle
    val playerNpc = createNpc()

    /**
     * The fake bed block sits at the bed entity's x and z but at the world's minimum height, so it
     * is placed below everything else in the column; bedBlock keeps the real block there so
     * removeNpc can restore it.
     */
    var blockLocation = Location(baseEntity.world, bedEntity.x, baseEntity.world.minHeight.toDouble(), bedEntity.z)
    var bedBlock = blockLocation.block
    val bedPos = BlockPos(blockLocation.blockX, blockLocation.blockY, blockLocation.blockZ)
    /**
     * Computed once from the base entity's yaw at construction; later turns of the furniture are
     * not picked up.
     */
    var headRot = headRotation()

    /**
     * The bed's FACING is the opposite of headRot, and only the HEAD half is sent, as one block at
     * bedPos.
     */
    val setBedPacket by lazy {
        ClientboundBlockUpdatePacket(bedPos, Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, headRot.opposite).setValue(BedBlock.PART, BedPart.HEAD))
    }
    val addNpcInfoPacket: ClientboundPlayerInfoUpdatePacket by lazy {
        val actions = EnumSet.of(
            ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
            ClientboundPlayerInfoUpdatePacket.Action.INITIALIZE_CHAT,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME
        )
        // Player info entries must reach the client before the player entity that uses them, which
        // is why this packet leads the bundle.
        ClientboundPlayerInfoUpdatePacket(actions, mutableListOf(playerNpc))
    }
    val removeNpcInfoPacket by lazy { ClientboundPlayerInfoRemovePacket(mutableListOf(playerNpc.uuid)) }
    val removeNpcPacket by lazy { ClientboundRemoveEntitiesPacket(playerNpc.id) }
    val createNpcPacket by lazy { ClientboundAddEntityPacket(playerNpc.id, playerNpc.uuid, playerNpc.x, playerNpc.y, playerNpc.z, playerNpc.xRot, playerNpc.yRot, playerNpc.type, 0, playerNpc.deltaMovement, playerNpc.yHeadRot.toDouble()) }
    val teleportNpcPacket by lazy { ClientboundTeleportEntityPacket(playerNpc.id, PositionMoveRotation.of(playerNpc), mutableSetOf(), false) }
    val attributeNpcPacket by lazy { ClientboundUpdateAttributesPacket(playerNpc.id, serverPlayer.attributes.syncableAttributes) }

    /**
     * Lazy, so it captures the entity data set in spawn() the first time a viewer is added;
     * packDirty() also clears the dirty marks, so updateSkin later only sends values that changed
     * after that.
     */
    val metaNpcPacket by lazy {
        ClientboundSetEntityDataPacket(playerNpc.id, playerNpc.entityData.run { if (isDirty) packDirty()!! else nonDefaultValues!! })
    }
    /**
     * Built once and reused for every viewer, so later viewers get the same spawn snapshot;
     * changes reach them through refresh().
     */
    val bundle by lazy { ClientboundBundlePacket(listOf(addNpcInfoPacket, createNpcPacket, setBedPacket, metaNpcPacket, attributeNpcPacket, teleportNpcPacket)) }

    /**
     * Compared against the live inventory in updateEquipment so equipment packets are sent only
     * when something changed.
     */
    private var equipmentSlotCache = NonNullList.create<ItemStack>()
    lateinit var mainSlotCache: ItemStack
    var headRotCache = 0.0f
    var update = false

    private val trackedPlayers = mutableListOf<Connection>()

    private val listener: Listener = FurnitureBedListener(bedPlayer, bed)

    /**
     * Fills trackedPlayers first, because setEquipmentVisibility and addNpc send only to that
     * list.
     */
    override fun spawn() {
        trackedPlayers.clear()
        trackedPlayers.addAll(baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection })

        // The glowing tag is moved to the copy and cleared on the real player; remove() moves it
        // back.
        playerNpc.setGlowingTag(serverPlayer.hasGlowingTag())
        if (serverPlayer.hasGlowingTag()) serverPlayer.setGlowingTag(false)
        playerNpc.entityData[POSE_ACCESSOR] = Pose.SLEEPING
        playerNpc.entityData[BLOCK_POS_ACCESSOR] = Optional.of(bedPos)
        playerNpc.entityData[BYTE_ACCESSOR_17] = serverPlayer.entityData[BYTE_ACCESSOR_17]
        playerNpc.entityData[BYTE_ACCESSOR_18] = serverPlayer.entityData[BYTE_ACCESSOR_18]
        playerNpc.entityData[COMPOUND_ACCESSOR_19] = serverPlayer.entityData[COMPOUND_ACCESSOR_19]
        playerNpc.entityData[COMPOUND_ACCESSOR_20] = serverPlayer.entityData[COMPOUND_ACCESSOR_20]

        // Values 19 and 20 are moved rather than copied: the real player's are emptied and
        // remove() restores them from the copy.
        serverPlayer.entityData[COMPOUND_ACCESSOR_19] = CompoundTag()
        serverPlayer.entityData[COMPOUND_ACCESSOR_20] = CompoundTag()

        // Shared flag 5 hides the real player while the sleeping copy is shown
        serverPlayer.setSharedFlag(5, true)
        setEquipmentVisibility(false)

        if (bed.skipNight) bedPlayer.isSleepingIgnored = true
        if (bed.resetPhantoms) bedPlayer.setStatistic(Statistic.TIME_SINCE_REST, 0)

        trackedPlayers.forEach(::addNpc)

        FurnitureFactory.instance()?.registerListeners(listener)

        // Set last, so refresh() does nothing until spawning is complete.
        update = true
    }

    /**
     * Runs the viewer diff first, so newly added viewers also receive this round's head, equipment
     * and skin updates.
     */
    override fun refresh() {
        if (!update) return

        val trackedViewers = baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection }
        for (connection in trackedViewers) {
            if (connection !in trackedPlayers) {
                trackedPlayers.add(connection)
                addNpc(connection)
            }
        }

        // Iterates a copy because entries are removed from trackedPlayers inside the loop.
        for (connection in trackedPlayers.toList()) {
            if (connection !in trackedViewers) {
                trackedPlayers.remove(connection)
                removeNpc(connection)
            }
        }

        updateHeadRotation()

        // Reapplied on each refresh, together with the hidden equipment, so the real player stays
        // hidden while the copy is shown.
        serverPlayer.setSharedFlag(5, true)
        updateEquipment()
        setEquipmentVisibility(false)
        updateSkin()
    }

    /**
     * Clearing update first stops refresh() from acting on a bed that is being torn down.
     */
    override fun remove() {
        update = false

        HandlerList.unregisterAll(listener)

        trackedPlayers.forEach(::removeNpc)

        if (bed.skipNight) bedPlayer.isSleepingIgnored = false

        serverPlayer.persistentInvisibility = false
        serverPlayer.isInvisible = false

        setEquipmentVisibility(true)

        serverPlayer.entityData[COMPOUND_ACCESSOR_19] = playerNpc.entityData[COMPOUND_ACCESSOR_19]
        serverPlayer.entityData[COMPOUND_ACCESSOR_20] = playerNpc.entityData[COMPOUND_ACCESSOR_20]

        serverPlayer.setGlowingTag(playerNpc.hasGlowingTag())
    }

    /**
     * After the bundle, the same teleport packet is sent again one tick later and once more a tick
     * after that.
     */
    private fun addNpc(player: Connection) {
        player.send(bundle)
        SchedulerUtils.runTaskLater(1L) {
            player.send(teleportNpcPacket)
            SchedulerUtils.runTaskLater(1L) { player.send(teleportNpcPacket) }
        }
    }

    /**
     * Besides removing the copy, resends the real block at blockLocation so the viewer no longer
     * sees the fake bed.
     */
    private fun removeNpc(player: Connection) {
        player.send(removeNpcInfoPacket)
        player.send(removeNpcPacket)

        player.player.bukkitEntity.sendBlockChange(blockLocation, bedBlock.blockData)
    }

    /**
     * A random UUID keeps the copy distinct from the real player, while the copied profile
     * properties, such as skin textures, make it look the same.
     */
    private fun createNpc(): ServerPlayer {
        val serverLevel = (baseEntity.world as CraftWorld).handle
        val gameProfile = GameProfile(UUID.randomUUID(), bedPlayer.name)
        gameProfile.properties.putAll(serverPlayer.gameProfile.properties)
        val clientInformation = serverPlayer.clientInformation()

        return ServerPlayer((Bukkit.getServer() as CraftServer).server, serverLevel, gameProfile, clientInformation).apply {
            connection = serverPlayer.connection
            // Raised by 0.1125 times the player's scale, e.g. 0.1125 blocks at scale 1.
            setPos(bedEntity.x, bedEntity.y + (0.1125 * serverPlayer.scale), bedEntity.z)
            setRot(0.0F, 0.0F)
        }

    }

    /**
     * Buckets yaw into quarters: 90 gives WEST, 0 gives SOUTH, -90 gives EAST, and 180 or -180
     * gives NORTH.
     */
    private fun headRotation(): Direction {
        val yaw = baseEntity.yaw
        return when {
            yaw >= 135F || yaw < -135F -> Direction.NORTH
            yaw >= -135F && yaw < -45F -> Direction.EAST
            yaw >= -45F && yaw < 45F -> Direction.SOUTH
            yaw >= 45F -> Direction.WEST
            else -> Direction.NORTH
        }
    }

    /**
     * Sends, for the real player's entity, either the actual item in every slot or ItemStack.EMPTY
     * for all of them.
     */
    private fun setEquipmentVisibility(visibility: Boolean) {
        val eq = ClientboundSetEquipmentPacket(serverPlayer.id, EquipmentSlot.entries.map { Pair.of(it, serverPlayer.takeIf { visibility }?.getItemBySlot(it) ?: ItemStack.EMPTY) })
        trackedPlayers.forEach { it.send(eq) }
    }

    /**
     * Maps yaw in [-360, 360) into [0, 360), e.g. -30 becomes 330 and 360 becomes 0.
     */
    private fun fixYaw(yaw: Float) = (if (yaw < 0F) 360F + yaw else yaw) % 360F

    /**
     * Converts degrees to 1/256-turn units, e.g. 90 gives 64 and -10 gives -7.
     */
    private fun fixedRotation(rotation: Float) = (rotation * 256F / 360F).toInt().toByte()

    /**
     * Turns the player's yaw into a head angle relative to the bed, limited to ±45 degrees; e.g.
     * headRot WEST with yaw 120 gives 30, sent as byte 21, while SOUTH with yaw -100 gives 260,
     * which clamps to -45.
     */
    private fun updateHeadRotation() {
        // Returns early when the yaw equals the cached value, so an unchanged head sends nothing.
        val playerYaw = bedPlayer.yaw.takeIf { headRotCache != it } ?: return
        headRotCache = playerYaw
        var headYaw = playerYaw
        if (headRot == Direction.WEST) headYaw -= 90F
        if (headRot == Direction.EAST) headYaw += 90F
        if (headRot == Direction.NORTH) headYaw -= 180F
        headYaw = fixYaw(headYaw)

        val head = when {
            headYaw >= 315F -> headYaw - 360
            headYaw <= 45F -> headYaw
            headYaw >= 180F -> -45F
            else -> 45F
        }

        val rotateHeadPacket = ClientboundRotateHeadPacket(playerNpc, fixedRotation(head))
        trackedPlayers.forEach { it.send(rotateHeadPacket) }
    }

    /**
     * Mirrors the invisibility effect and the two byte values onto the copy; packDirty() returns
     * null when nothing changed, and then no packet is sent.
     */
    private fun updateSkin() {
        playerNpc.isInvisible = serverPlayer.activeEffects.containsKey(MobEffects.INVISIBILITY)

        playerNpc.entityData.apply {
            set(BYTE_ACCESSOR_17, serverPlayer.entityData[BYTE_ACCESSOR_17])
            set(BYTE_ACCESSOR_18, serverPlayer.entityData[BYTE_ACCESSOR_18])
        }

        val dirty = playerNpc.entityData.packDirty() ?: return
        val setEntityDataPacket = ClientboundSetEntityDataPacket(playerNpc.id, dirty)
        trackedPlayers.forEach { it.send(setEntityDataPacket) }
    }

    /**
     * Skips all work when both the whole inventory and the main-hand item match the caches;
     * otherwise it sends the copy's full equipment.
     */
    private fun updateEquipment() {
        val equipmentSlot = EquipmentSlot.MAINHAND
        val mainItemStack = serverPlayer.getItemBySlot(equipmentSlot)
        if (equipmentSlotCache == serverPlayer.inventory.contents && mainSlotCache == mainItemStack) return

        equipmentSlotCache.clear()
        equipmentSlotCache.addAll(serverPlayer.inventory.contents)
        mainSlotCache = mainItemStack

        val setEquipmentPacket = ClientboundSetEquipmentPacket(playerNpc.id, EquipmentSlot.entries.map { Pair.of(it, serverPlayer.getItemBySlot(it)) })
        trackedPlayers.forEach { it.send(setEquipmentPacket) }

        // Resends the real player's open container contents to their own client after the copy's
        // equipment is updated.
        serverPlayer.containerMenu.sendAllDataToRemote()
    }

    /**
     * Accessors with fixed entity-data indices, shared by the copy and the real player so values
     * can be read from one and written to the other.
     */
    companion object {
        private val POSE_ACCESSOR = EntityDataSerializers.POSE.createAccessor(6)
        private val BLOCK_POS_ACCESSOR = EntityDataSerializers.OPTIONAL_BLOCK_POS.createAccessor(14)
        private val BYTE_ACCESSOR_17 = EntityDataSerializers.BYTE.createAccessor(17)
        private val BYTE_ACCESSOR_18 = EntityDataSerializers.BYTE.createAccessor(18)
        private val COMPOUND_ACCESSOR_19 = EntityDataSerializers.COMPOUND_TAG.createAccessor(19)
        private val COMPOUND_ACCESSOR_20 = EntityDataSerializers.COMPOUND_TAG.createAccessor(20)
    }

}
