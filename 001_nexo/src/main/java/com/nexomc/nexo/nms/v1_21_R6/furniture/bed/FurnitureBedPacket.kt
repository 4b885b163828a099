/*
 * Shows a sleeping copy of a player lying on a bed to the players tracking a furniture display
 * entity, using only packets sent to their connections. The constructor builds the copy and
 * defines its packets lazily. spawn moves the player's glow tag and two compound data values onto
 * the copy, hides the real player's gear and sends the copy to every tracking connection. Each
 * refresh call adds and removes watchers and pushes head, equipment and data changes. remove
 * undoes what spawn changed, and the update flag lets refresh do work only between spawn and
 * remove.
 */
package com.nexomc.nexo.nms.v1_21_R6.furniture.bed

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
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

/**
 * One instance serves one bed session for bedPlayer; its packets and caches are built once and
 * reused for every watcher.
 */
@Suppress("UnstableApiUsage")
class FurnitureBedPacket(
    val bedPlayer: Player,
    val baseEntity: ItemDisplay,
    val bedEntity: FurnitureBedEntity,
    val bed: FurnitureBed
) : IFurnitureBedPacket {
    val serverPlayer = (bedPlayer as CraftPlayer).handle
    val playerNpc = createNpc()
    /**
     * The client-side bed goes at the world's minimum height under the furniture's x and z;
     * bedBlock keeps the real block there so removeNpc can send it back.
     */
    var blockLocation = (Location(baseEntity.world, bedEntity.x, baseEntity.world.minHeight.toDouble(), bedEntity.z))
    var bedBlock = blockLocation.block
    /**
     * The same position is written into the copy's data in spawn and used by setBedPacket, so both
     * name one block.
     */
    val bedPos = BlockPos(blockLocation.blockX, blockLocation.blockY, blockLocation.blockZ)

    /**
     * Being lazy, this reads headRot only on first use, after the constructor has set it further
     * down; the bed faces headRot's opposite, e.g. headRot WEST gives a head part facing EAST.
     */
    val setBedPacket by lazy {
        ClientboundBlockUpdatePacket(
            bedPos, Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, headRot.opposite)
                .setValue(BedBlock.PART, BedPart.HEAD)
        )
    }
    val addNpcInfoPacket by lazy {
        ClientboundPlayerInfoUpdatePacket(
            EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.INITIALIZE_CHAT,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME,
            ), mutableListOf(playerNpc)
        )
    }
    /**
     * Removes the tab entry by the copy's random UUID, and the next packet removes the entity by
     * its id.
     */
    val removeNpcInfoPacket by lazy { ClientboundPlayerInfoRemovePacket(mutableListOf(playerNpc.uuid)) }
    val removeNpcPacket by lazy { ClientboundRemoveEntitiesPacket(*intArrayOf(playerNpc.id)) }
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
    val teleportNpcPacket by lazy {
        ClientboundTeleportEntityPacket(
            playerNpc.id,
            PositionMoveRotation.of(playerNpc),
            mutableSetOf(),
            false
        )
    }
    val attributeNpcPacket by lazy {
        ClientboundUpdateAttributesPacket(
            playerNpc.id,
            serverPlayer.attributes.syncableAttributes
        )
    }
    /**
     * Captured on first use. spawn sets the pose and other values before the first addNpc, so
     * packDirty returns them; otherwise nonDefaultValues is used, and !! throws if neither gives a
     * list. Later watchers get this same packet.
     */
    val metaNpcPacket by lazy {
        ClientboundSetEntityDataPacket(
            playerNpc.id,
            playerNpc.entityData.let { if (it.isDirty) it.packDirty() else it.nonDefaultValues }!!
        )
    }
    /**
     * The info entry comes before the add-entity packet, so the client has the profile when the
     * copy appears; the bed block and data follow in one bundle.
     */
    val bundle by lazy {
        ClientboundBundlePacket(
            listOf(
                addNpcInfoPacket,
                createNpcPacket,
                setBedPacket,
                metaNpcPacket,
                attributeNpcPacket,
                teleportNpcPacket
            )
        )
    }
    /**
     * Snapshot used by updateEquipment to skip unchanged ticks. On its first call the empty list
     * differs from the inventory, so && stops before lateinit mainSlotCache is read.
     */
    private val equipmentSlotCache = NonNullList.create<ItemStack>()
    lateinit var mainSlotCache: ItemStack
    /**
     * Fixed at construction from the display entity's yaw; later turns of the furniture do not
     * change it.
     */
    var headRot = headRotation()
    /**
     * Starts at 0, so a player whose yaw is exactly 0 gets no head packet until the yaw changes.
     */
    var headRotCache = 0.0f
    var update = false
    /**
     * Connections that currently see the copy; refresh keeps this in step with
     * baseEntity.trackedBy.
     */
    private val trackedPlayers = mutableListOf<Connection>()
    private val listener: Listener = FurnitureBedListener(this.bedPlayer, this.bed)

    /**
     * Entity data is set before addNpc so the lazy metadata packet carries the sleeping pose and
     * bed position, and trackedPlayers is filled first so the hide-equipment packet reaches them.
     */
    override fun spawn() {
        trackedPlayers.clear()
        trackedPlayers.addAll(baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection })

        playerNpc.setGlowingTag(serverPlayer.hasGlowingTag())
        if (serverPlayer.hasGlowingTag()) serverPlayer.setGlowingTag(false)
        playerNpc.entityData.set(POSE, Pose.SLEEPING)
        playerNpc.entityData.set(BLOCK_POS, Optional.of(bedPos))
        playerNpc.entityData.set(BYTE_17, serverPlayer.entityData.get(BYTE_17))
        playerNpc.entityData.set(BYTE_18, serverPlayer.entityData.get(BYTE_18))
        // The player's two compound values move to the copy and are blanked on the player; remove
        // copies them back.
        playerNpc.entityData.set(COMPOUND_19, serverPlayer.entityData.get(COMPOUND_19))
        playerNpc.entityData.set(COMPOUND_20, serverPlayer.entityData.get(COMPOUND_20))
        serverPlayer.entityData.set(COMPOUND_19, CompoundTag())
        serverPlayer.entityData.set(COMPOUND_20, CompoundTag())

        serverPlayer.setSharedFlag(5, true)
        setEquipmentVisibility(false)

        if (bed.skipNight) {
            bedPlayer.isSleepingIgnored = true
        }

        if (bed.resetPhantoms) {
            bedPlayer.setStatistic(Statistic.TIME_SINCE_REST, 0)
        }

        trackedPlayers.forEach { addNpc(it) }

        FurnitureFactory.instance()?.registerListeners(listener)

        update = true
    }

    /**
     * Does nothing before spawn or after remove. Watchers that appeared get the full bundle, those
     * that left get removal packets, then head, equipment and data changes go to the current set.
     */
    override fun refresh() {
        if (!update) return
        val bedPackets = baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection }

        for (player in bedPackets) {
            if (trackedPlayers.contains(player)) continue
            trackedPlayers.add(player)
            addNpc(player)
        }

        // Iterates a copy because entries are removed from trackedPlayers inside the loop.
        for (player in trackedPlayers.toList()) {
            if (bedPackets.contains(player)) continue
            trackedPlayers.remove(player)
            removeNpc(player)
        }


        updateHeadRotation()
        serverPlayer.setSharedFlag(5, true)
        updateEquipment()
        setEquipmentVisibility(false)
        updateSkin()
    }

    /**
     * Clearing update first stops refresh from sending more packets. trackedPlayers is not emptied
     * here; spawn clears it before refilling.
     */
    override fun remove() {
        update = false

        HandlerList.unregisterAll(listener)

        for (player in trackedPlayers) removeNpc(player)

        if (bed.skipNight) {
            bedPlayer.isSleepingIgnored = false
        }

        serverPlayer.persistentInvisibility = false
        serverPlayer.isInvisible = false
        setEquipmentVisibility(true)

        // Restores the values spawn moved onto the copy, including the copy's glow tag.
        serverPlayer.entityData.set(COMPOUND_19, playerNpc.entityData.get(COMPOUND_19))
        serverPlayer.entityData.set(COMPOUND_20, playerNpc.entityData.get(COMPOUND_20))
        serverPlayer.setGlowingTag(playerNpc.hasGlowingTag())
    }

    private fun addNpc(player: Connection) {
        player.send(bundle)

        // Resend the teleport over the next two ticks so the client settles the NPC position
        SchedulerUtils.runTaskLater(1L) {
            player.send(teleportNpcPacket)
            SchedulerUtils.runTaskLater(1L) {
                player.send(teleportNpcPacket)
            }
        }
    }

    /**
     * Besides removing the tab entry and entity, sends the real block data at blockLocation so the
     * client bed disappears.
     */
    private fun removeNpc(player: Connection) {
        player.send(removeNpcInfoPacket)
        player.send(removeNpcPacket)
        player.player.bukkitEntity.sendBlockChange(blockLocation, bedBlock.blockData)
    }

    /**
     * The copy gets a random UUID but the player's name and profile properties, and shares the
     * player's connection. Its height is raised by 0.1125 times the player's scale, e.g. 0.225 at
     * scale 2.
     */
    private fun createNpc(): ServerPlayer {
        val serverLevel = (baseEntity.world as CraftWorld).handle
        val gameProfile = GameProfile(UUID.randomUUID(), bedPlayer.name)
        gameProfile.properties.putAll(serverPlayer.gameProfile.properties)

        val player = ServerPlayer(
            (Bukkit.getServer() as CraftServer).server,
            serverLevel,
            gameProfile,
            serverPlayer.clientInformation()
        )
        player.connection = serverPlayer.connection
        player.setPos(bedEntity.x, bedEntity.y + (0.1125 * serverPlayer.scale), bedEntity.z)
        player.setRot(0.0f, 0.0f)

        return player
    }

    /**
     * Maps display yaw to a direction: 0 gives SOUTH, 90 gives WEST, -90 gives EAST, and 180 or
     * -180 gives NORTH.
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
     * Sent under the real player's id: false sends ItemStack.EMPTY for every slot, hiding its gear
     * from watchers, and true sends its actual items.
     */
    private fun setEquipmentVisibility(visibility: Boolean) {
        val packet =
            ClientboundSetEquipmentPacket(serverPlayer.id, EquipmentSlot.entries.map {
                Pair.of(
                    it, (if (visibility) serverPlayer else null)?.getItemBySlot(it) ?: ItemStack.EMPTY
                )
            })
        for (it in trackedPlayers) it.send(packet)
    }

    /**
     * Brings yaws from -360 upward into 0 to 360, e.g. -90 becomes 270 and 370 becomes 10.
     */
    private fun fixYaw(yaw: Float) = (if (yaw < 0) yaw + 360f else yaw) % 360f
    /**
     * Converts degrees to the 256-step byte angle, e.g. 90 becomes 64 and -45 becomes -32.
     */
    private fun fixedRotation(rotation: Float) = (rotation * 256f / 360f).toInt().toByte()
    /**
     * Turns the player's yaw relative to the bed direction and limits the head to 45 degrees
     * either way. E.g. headRot WEST and yaw 120 give 30, sent as byte 21; SOUTH and yaw 330 give
     * -30, byte -21; SOUTH and yaw 200 clamp to -45, byte -32.
     */
    private fun updateHeadRotation() {
        val newYaw = bedPlayer.yaw
        if (headRotCache != newYaw) {
            headRotCache = newYaw
            var yaw = newYaw
            if (headRot == Direction.WEST) yaw -= 90f
            if (headRot == Direction.EAST) yaw += 90f
            if (headRot == Direction.NORTH) yaw -= 180f
            yaw = fixYaw(yaw)

            val pitch = when {
                yaw >= 315f -> yaw - 360f
                yaw <= 45f -> yaw
                yaw >= 180f -> -45f
                else -> 45f
            }

            val packet = ClientboundRotateHeadPacket(playerNpc, fixedRotation(pitch))
            for (it in trackedPlayers) it.send(packet)
        }
    }

    /**
     * packDirty returns null when neither value changed, so no packet is sent that tick.
     */
    private fun updateSkin() {
        playerNpc.isInvisible = serverPlayer.activeEffects.containsKey(MobEffects.INVISIBILITY)

        val data = playerNpc.entityData
        data.set(BYTE_17, serverPlayer.entityData.get(BYTE_17))
        data.set(BYTE_18, serverPlayer.entityData.get(BYTE_18))

        val packet = ClientboundSetEntityDataPacket(playerNpc.id, data.packDirty() ?: return)

        for (it in trackedPlayers) it.send(packet)
    }

    /**
     * Sends the player's equipment under the copy's id only when the inventory contents or the
     * main hand item differ from the cached snapshot.
     */
    private fun updateEquipment() {
        val mainSlot = serverPlayer.getItemBySlot(EquipmentSlot.MAINHAND)
        if (equipmentSlotCache == serverPlayer.inventory.contents && mainSlotCache == mainSlot) {
            return
        }

        equipmentSlotCache.clear()
        equipmentSlotCache.addAll(serverPlayer.inventory.contents)
        mainSlotCache = mainSlot

        val equipmentPacket = ClientboundSetEquipmentPacket(
            playerNpc.id,
            EquipmentSlot.entries.map { Pair.of(it, serverPlayer.getItemBySlot(it)) })

        for (it in trackedPlayers) it.send(equipmentPacket)

        // Resyncs the player's own open menu after the equipment packets are sent.
        serverPlayer.containerMenu.sendAllDataToRemote()
    }

    companion object {
        // Entity data accessors addressed by their raw synched data index
        private val POSE: EntityDataAccessor<Pose> =
            EntityDataSerializers.POSE.createAccessor(6)
        private val BLOCK_POS: EntityDataAccessor<Optional<BlockPos>> =
            EntityDataSerializers.OPTIONAL_BLOCK_POS.createAccessor(14)
        private val BYTE_17: EntityDataAccessor<Byte> =
            EntityDataSerializers.BYTE.createAccessor(17)
        private val BYTE_18: EntityDataAccessor<Byte> =
            EntityDataSerializers.BYTE.createAccessor(18)
        private val COMPOUND_19: EntityDataAccessor<CompoundTag> =
            EntityDataSerializers.COMPOUND_TAG.createAccessor(19)
        private val COMPOUND_20: EntityDataAccessor<CompoundTag> =
            EntityDataSerializers.COMPOUND_TAG.createAccessor(20)
    }
}
