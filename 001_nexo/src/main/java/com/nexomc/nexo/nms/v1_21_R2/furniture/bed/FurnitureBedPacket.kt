/*
 * Shows a fake sleeping copy of a player on a furniture bed, using only packets sent to the
 * players who can see the bed's display entity. spawn copies the player's synced data onto a
 * server-side player that is never added to the world, hides the real player, and sends each
 * tracker a bundle that adds the copy and a fake bed block. After spawn, refresh keeps the set of
 * trackers, head turn, held items and copied data up to date. remove undoes all of it, and the
 * update flag makes refresh do nothing before spawn and after remove.
 */
package com.nexomc.nexo.nms.v1_21_R2.furniture.bed

import com.mojang.authlib.GameProfile
import com.mojang.datafixers.util.Pair
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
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
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import java.util.EnumSet
import java.util.Optional
import java.util.UUID

class FurnitureBedPacket(
    val bedPlayer: Player, val baseEntity: ItemDisplay,
    val mechanic: FurnitureMechanic, val bedEntity: FurnitureBedEntity, val bed: FurnitureBed
) : IFurnitureBedPacket {

    val serverPlayer = (bedPlayer as CraftPlayer).handle
    /**
     * Built during construction, so it reads serverPlayer, which is declared above it, and
     * bedEntity.
     */
    val playerNpc = createNpc()
    /**
     * The fake bed is placed at the world's minimum height in the bed entity's x/z column, not at
     * the furniture's own height; removeNpc later restores this block client-side.
     */
    var blockLocation = Location(
        baseEntity.world, bedEntity.x.toDouble(),
        baseEntity.world.minHeight.toDouble(), bedEntity.z.toDouble()
    )
    var bedBlock = blockLocation.block

    val bedPos = BlockPos(blockLocation.blockX, blockLocation.blockY, blockLocation.blockZ)

    /**
     * Maps the display entity's yaw to a direction when the object is built; it is not recomputed
     * if the furniture turns later.
     */
    var headRot = headRotation()

    /**
     * Each lazy packet is built once, on first use, and the same instance is sent to every tracker
     * after that. The bed faces the opposite of headRot and only its HEAD part is sent.
     */
    val setBedPacket by lazy {
        ClientboundBlockUpdatePacket(
            bedPos,
            Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, headRot.opposite).setValue(BedBlock.PART, BedPart.HEAD)
        )
    }

    val addNpcInfoPacket by lazy {
        ClientboundPlayerInfoUpdatePacket(
            EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER, ClientboundPlayerInfoUpdatePacket.Action.INITIALIZE_CHAT,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE, ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME
            ), mutableListOf(playerNpc)
        )
    }

    val removeNpcInfoPacket by lazy {
        ClientboundPlayerInfoRemovePacket(mutableListOf(playerNpc.uuid))
    }

    val removeNpcPacket by lazy {
        ClientboundRemoveEntitiesPacket(
            playerNpc.id
        )
    }

    val createNpcPacket by lazy {
        ClientboundAddEntityPacket(
            playerNpc.id,
            playerNpc.uuid,
            playerNpc.x,
            playerNpc.y,
            playerNpc.z,
            playerNpc.xRot,
            playerNpc.yRot,
            playerNpc.type,
            0,
            playerNpc.deltaMovement,
            playerNpc.yHeadRot.toDouble()
        )
    }

    val teleportNpcPacket by lazy { ClientboundTeleportEntityPacket(playerNpc.id, PositionMoveRotation.of(playerNpc), mutableSetOf(), false) }

    val attributeNpcPacket by lazy {
        ClientboundUpdateAttributesPacket(
            playerNpc.id,
            serverPlayer.attributes.syncableAttributes
        )
    }

    /**
     * packDirty returns only changed values and clears their dirty state; nonDefaultValues is used
     * when nothing is dirty. spawn sets the pose and copied values before the first addNpc, so
     * those values are captured here.
     */
    val metaNpcPacket by lazy {
        ClientboundSetEntityDataPacket(
            playerNpc.id,
            playerNpc.entityData.let { if (it.isDirty) it.packDirty() else it.nonDefaultValues }!!
        )
    }

    /**
     * The player info entry goes first, so the client knows the profile before the entity that
     * uses it is added.
     */
    val bundle by lazy {
        ClientboundBundlePacket(
            listOf(
                addNpcInfoPacket, createNpcPacket, setBedPacket, metaNpcPacket, attributeNpcPacket, teleportNpcPacket
            )
        )
    }

    /**
     * Together with mainSlotCache, lets updateEquipment skip sending when the inventory and main
     * hand have not changed since the last refresh.
     */
    private var equipmentSlotCache: NonNullList<ItemStack> = NonNullList.create()
    lateinit var mainSlotCache: ItemStack
    var headRotCache = 0F
    var update = false

    /**
     * The connections that have been sent the NPC. refresh compares this list with the display
     * entity's current trackers.
     */
    private val trackedPlayers = mutableListOf<Connection>()
    private val listener = FurnitureBedListener(bedPlayer, bed)

    override fun spawn() {
        // Clearing first makes the list match exactly the players who can see the bed right now.
        trackedPlayers.clear()
        trackedPlayers.addAll(baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection })

        // The glowing state moves from the real player to the NPC; remove moves it back.
        playerNpc.setGlowingTag(serverPlayer.hasGlowingTag())
        if (serverPlayer.hasGlowingTag()) serverPlayer.setGlowingTag(false)

        // Puts the NPC into a sleeping pose at the bed position
        playerNpc.entityData.set(POSE_ACCESSOR, Pose.SLEEPING)
        playerNpc.entityData.set(BLOCK_POS_ACCESSOR, Optional.of(bedPos))

        // Updates NPC to Real-Players properties
        playerNpc.entityData.set(BYTE_ACCESSOR_17, serverPlayer.entityData.get<Byte>(BYTE_ACCESSOR_17))
        // The real player's values are copied to the NPC before the real ones are cleared below,
        // because remove restores them from the NPC's copies.
        playerNpc.entityData.set(BYTE_ACCESSOR_18, serverPlayer.entityData.get<Byte>(BYTE_ACCESSOR_18))
        playerNpc.entityData.set(COMPOUND_ACCESSOR_19, serverPlayer.entityData.get<CompoundTag>(COMPOUND_ACCESSOR_19))
        playerNpc.entityData.set(COMPOUND_ACCESSOR_20, serverPlayer.entityData.get<CompoundTag>(COMPOUND_ACCESSOR_20))

        // Hides the Real-Player while the NPC is shown
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_19, CompoundTag())
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_20, CompoundTag())
        serverPlayer.setSharedFlag(5, true) // make real player invisible

        setEquipmentVisibility(false)
        if (bed.skipNight) bedPlayer.setSleepingIgnored(true)
        if (bed.resetPhantoms) bedPlayer.setStatistic(Statistic.TIME_SINCE_REST, 0)

        // Send NPC to trackedPlayers
        trackedPlayers.forEach(::addNpc)

        // The listener is registered only after the NPC has been sent, and remove unregisters it.
        FurnitureFactory.instance()?.registerListeners(listener)

        update = true
    }

    override fun refresh() {
        if (!update) return

        // Repeats spawn's mapping; a connection present here but missing from trackedPlayers gets
        // the full add sequence.
        val tracked = baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection }

        // Add NPC to newly tracked players
        tracked.forEach { tracker ->
            if (tracker !in trackedPlayers) {
                trackedPlayers.add(tracker)
                addNpc(tracker)
            }
        }

        // Remove NPC from no longer tracked players
        trackedPlayers.toList().forEach { tracker ->
            if (tracker !in tracked) {
                trackedPlayers.remove(tracker)
                removeNpc(tracker)
            }
        }

        updateHeadRotation()
        // Set again on every refresh so the real player stays invisible.
        serverPlayer.setSharedFlag(5, true)
        updateEquipment()
        setEquipmentVisibility(false)
        updateSkin()
    }

    override fun remove() {
        update = false
        HandlerList.unregisterAll(listener)
        // Trackers are sent the removals before the real player's visibility and equipment are
        // restored.
        trackedPlayers.forEach(::removeNpc)
        if (bed.skipNight) bedPlayer.setSleepingIgnored(false)

        serverPlayer.persistentInvisibility = false
        serverPlayer.isInvisible = false
        setEquipmentVisibility(true)

        serverPlayer.entityData.set(COMPOUND_ACCESSOR_19, playerNpc.entityData.get<CompoundTag>(COMPOUND_ACCESSOR_19))
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_20, playerNpc.entityData.get<CompoundTag>(COMPOUND_ACCESSOR_20))
        serverPlayer.setGlowingTag(playerNpc.hasGlowingTag())
    }

    private fun addNpc(player: Connection) {
        // The bundle comes from lazy values, so trackers that arrive late get the packets as built
        // for the first tracker.
        player.send(bundle)

        // The same teleport packet is sent again one tick later and then two ticks later.
        SchedulerUtils.runTaskLater(1) {
            player.send(teleportNpcPacket)

            SchedulerUtils.runTaskLater(1) {
                player.send(teleportNpcPacket)
            }
        }
    }

    private fun removeNpc(player: Connection) {
        player.send(removeNpcInfoPacket)
        player.send(removeNpcPacket)

        // Restore the original block client-side
        player.player.bukkitEntity.sendBlockChange(blockLocation, bedBlock.blockData)
    }

    private fun createNpc(): ServerPlayer {
        val world = (baseEntity.world as CraftWorld).handle
        // A random UUID keeps the NPC from clashing with the real player's UUID. The profile
        // properties are copied from the real player.
        val npcProfile = GameProfile(UUID.randomUUID(), bedPlayer.name)
        npcProfile.getProperties().putAll(serverPlayer.gameProfile.getProperties())
        val npc = ServerPlayer(
            (Bukkit.getServer() as CraftServer).server, world, npcProfile,
            serverPlayer.clientInformation()
        )
        // The NPC shares the real player's connection object.
        npc.connection = serverPlayer.connection
        // At scale 1 the NPC sits 0.1125 blocks above the bed entity's y; at scale 2 it sits 0.225
        // above.
        npc.setPos(bedEntity.x.toDouble(), bedEntity.y + 0.1125 * serverPlayer.scale, bedEntity.z.toDouble())
        npc.setRot(0f, 0f)

        return npc
    }

    /**
     * Examples: yaw 0 gives SOUTH, yaw 90 gives WEST, yaw -90 gives EAST, and yaw 180 or -150
     * gives NORTH.
     */
    private fun headRotation(): Direction {
        val yaw = baseEntity.yaw
        return when {
            (yaw >= 135 || yaw < -135) -> Direction.NORTH
            (yaw >= -135 && yaw < -45) -> Direction.EAST
            (yaw >= -45 && yaw < 45) -> Direction.SOUTH
            (yaw >= 45) -> Direction.WEST
            else -> Direction.NORTH
        }
    }

    /**
     * Sent under the real player's entity id, so trackers see that player with empty slots (false)
     * or with their actual items (true).
     */
    private fun setEquipmentVisibility(visibility: Boolean) {
        val equipment = ClientboundSetEquipmentPacket(
            this.serverPlayer.id,
            EquipmentSlot.entries.map { slot: EquipmentSlot ->
                (Pair.of(
                    slot, if (visibility) this.serverPlayer.getItemBySlot(slot) else ItemStack.EMPTY
                ))
            }.toMutableList()
        )

        trackedPlayers.forEach { it.send(equipment) }
    }

    /**
     * Moves negative yaw into 0..360, for example -90 becomes 270 and 400 becomes 40.
     */
    private fun fixYaw(yaw: Float): Float {
        return (if (yaw < 0f) yaw + 360 else yaw) % 360
    }

    /**
     * Turns degrees into 256 steps per turn, for example 45 becomes 32 and -30 becomes -21 after
     * truncation.
     */
    private fun fixedRotation(rotation: Float): Byte {
        return ((rotation * 256.0f / 360.0f).toInt()).toByte()
    }

    private fun updateHeadRotation() {
        val playerYaw = bedPlayer.yaw
        if (headRotCache != playerYaw) {
            headRotCache = playerYaw

            // Shifting the yaw by headRot makes 0 mean "looking along the bed" for every direction
            // before the clamp.
            var normalizedYaw = playerYaw
            if (headRot == Direction.WEST) normalizedYaw -= 90f
            if (headRot == Direction.EAST) normalizedYaw += 90f
            if (headRot == Direction.NORTH) normalizedYaw -= 180f
            normalizedYaw = fixYaw(normalizedYaw)

            // Clamp the head to a range of -45 to 45 degrees around the bed direction
            normalizedYaw = when {
                normalizedYaw >= 315f -> normalizedYaw - 360f
                normalizedYaw <= 45f -> normalizedYaw
                normalizedYaw >= 180f -> -45f
                else -> 45f
            }

            val armorRotation: Byte = fixedRotation(normalizedYaw)

            val rotateHead = ClientboundRotateHeadPacket(playerNpc, armorRotation)
            trackedPlayers.forEach { it.send(rotateHead) }
        }
    }

    private fun updateSkin() {
        // The NPC is made invisible only while the real player has the invisibility effect.
        playerNpc.isInvisible = serverPlayer.activeEffects.containsKey(MobEffects.INVISIBILITY)

        val entityData = playerNpc.entityData
        entityData.set(BYTE_ACCESSOR_17, serverPlayer.entityData.get<Byte>(BYTE_ACCESSOR_17))
        entityData.set(BYTE_ACCESSOR_18, serverPlayer.entityData.get<Byte>(BYTE_ACCESSOR_18))

        // If neither copied value changed since the last pack, packDirty gives null and no packet
        // is sent.
        val entityDataPacket = ClientboundSetEntityDataPacket(
            playerNpc.id, entityData.packDirty() ?: return
        )

        trackedPlayers.forEach { it.send(entityDataPacket) }
    }

    private fun updateEquipment() {
        val mainHandStack = serverPlayer.getItemBySlot(EquipmentSlot.MAINHAND)
        // When the first comparison is false, Kotlin does not evaluate the second, so
        // mainSlotCache is read only after the contents have matched.
        if (equipmentSlotCache == serverPlayer.inventory.contents && mainSlotCache == mainHandStack) return

        equipmentSlotCache.clear()
        equipmentSlotCache.addAll(serverPlayer.inventory.contents)
        mainSlotCache = mainHandStack

        val setEquipmentPacket = ClientboundSetEquipmentPacket(
            playerNpc.id,
            EquipmentSlot.entries.map { e -> Pair.of(e, serverPlayer.getItemBySlot(e)) })
        trackedPlayers.forEach { it.send(setEquipmentPacket) }

        // Sends the player's open container contents to their own client again.
        serverPlayer.containerMenu.sendAllDataToRemote()
    }

    companion object {
        /**
         * Raw accessors for fixed indices in the entity's synced data, used to read and write
         * values on both the NPC and the real player.
         */
        private val POSE_ACCESSOR: EntityDataAccessor<Pose> = EntityDataSerializers.POSE.createAccessor(6)
        private val BLOCK_POS_ACCESSOR: EntityDataAccessor<Optional<BlockPos>> = EntityDataSerializers.OPTIONAL_BLOCK_POS.createAccessor(14)
        private val BYTE_ACCESSOR_17: EntityDataAccessor<Byte> = EntityDataSerializers.BYTE.createAccessor(17)
        private val BYTE_ACCESSOR_18: EntityDataAccessor<Byte> = EntityDataSerializers.BYTE.createAccessor(18)
        private val COMPOUND_ACCESSOR_19: EntityDataAccessor<CompoundTag> = EntityDataSerializers.COMPOUND_TAG.createAccessor(19)
        private val COMPOUND_ACCESSOR_20: EntityDataAccessor<CompoundTag> = EntityDataSerializers.COMPOUND_TAG.createAccessor(20)
    }
}
