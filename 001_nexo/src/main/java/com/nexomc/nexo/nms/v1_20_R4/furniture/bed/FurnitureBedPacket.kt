/*
 * Shows a player who lies in a furniture bed as a fake sleeping player entity, sent only as
 * packets to the clients that track the furniture's display entity, while the real player is
 * hidden. The constructor builds the fake player and works out the bed facing, and each packet is
 * built lazily on first send and then reused. spawn() must run first: it records the viewers,
 * moves glowing and some synced data from the real player to the fake one, and sends the spawn
 * packets. refresh() does nothing until spawn has run; it then keeps viewers, head turn, equipment
 * and skin in sync. remove() undoes spawn and hands the moved data back to the real player.
 */
package com.nexomc.nexo.nms.v1_20_R4.furniture.bed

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
import net.minecraft.core.Direction.EAST
import net.minecraft.core.Direction.NORTH
import net.minecraft.core.Direction.SOUTH
import net.minecraft.core.Direction.WEST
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

class FurnitureBedPacket(val bedPlayer: Player, val baseEntity: ItemDisplay, val bedEntity: FurnitureBedEntity, val bed: FurnitureBed) : IFurnitureBedPacket {
    val serverPlayer: ServerPlayer = (bedPlayer as CraftPlayer).handle
    /**
     * createNpc reads serverPlayer, so this property must stay below it; if the two were swapped,
     * the handle would still be unset when createNpc runs.
     */
    val playerNpc: ServerPlayer = createNpc()

    /**
     * The fake bed sits at the world's lowest Y under the furniture's x and z, and removeNpc later
     * resends bedBlock's real data at this same spot.
     */
    var blockLocation = Location(baseEntity.world, bedEntity.x, baseEntity.world.minHeight.toDouble(), bedEntity.z)
    var bedBlock: Block = blockLocation.block
    val bedPos = BlockPos(blockLocation.blockX, blockLocation.blockY, blockLocation.blockZ)
    /**
     * Worked out once from the display entity's yaw, so turning the furniture later does not
     * change the bed facing or the head clamp.
     */
    var headRot = headRotation()

    /**
     * The bed's FACING is the opposite of headRot, and the packet shows only the HEAD part at
     * bedPos.
     */
    val setBedPacket by lazy {
        ClientboundBlockUpdatePacket(
            bedPos,
            Blocks.WHITE_BED.defaultBlockState()
                .setValue(BedBlock.FACING, headRot.opposite)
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
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME
            ), mutableListOf(playerNpc)
        )
    }

    val removeNpcInfoPacket by lazy { ClientboundPlayerInfoRemovePacket(mutableListOf(playerNpc.uuid)) }
    val removeNpcPacket by lazy { ClientboundRemoveEntitiesPacket(playerNpc.id) }
    val createNpcPacket by lazy {
        ClientboundAddEntityPacket(
            playerNpc.id, playerNpc.uuid, playerNpc.x, playerNpc.y, playerNpc.z, playerNpc.xRot, playerNpc.yRot, playerNpc.type, 0, playerNpc.deltaMovement, playerNpc.yHeadRot.toDouble()
        )
    }
    /**
     * setOnGround(false) runs only once, when the first send forces this lazy value, and the same
     * packet is then reused for every later resend.
     */
    val teleportNpcPacket by lazy {
        playerNpc.setOnGround(false)
        ClientboundTeleportEntityPacket(playerNpc)
    }
    val attributeNpcPacket by lazy {
        ClientboundUpdateAttributesPacket(playerNpc.id, serverPlayer.attributes.syncableAttributes)
    }
    /**
     * On the first send after spawn the data is dirty, so packDirty sends the values spawn set.
     * Because the value is lazy, that first result is reused for every later viewer.
     */
    val metaNpcPacket by lazy {
        ClientboundSetEntityDataPacket(playerNpc.id, playerNpc.entityData.run { if (this.isDirty) this.packDirty() else this.nonDefaultValues })
    }
    /**
     * The player-info entry comes before the add-entity packet because clients need the profile
     * before they can spawn a player entity. The bed block and the metadata that points at bedPos
     * arrive in the same bundle.
     */
    val bundle by lazy {
        ClientboundBundlePacket(
            listOf(addNpcInfoPacket, createNpcPacket, setBedPacket, metaNpcPacket, attributeNpcPacket, teleportNpcPacket)
        )
    }

    /**
     * On the first updateEquipment call the empty cache differs from the inventory contents, so
     * the && stops before mainSlotCache is read, and mainSlotCache is then assigned.
     */
    private var equipmentSlotCache = NonNullList.create<ItemStack>()
    lateinit var mainSlotCache: ItemStack

    /**
     * Starts at 0f, so a player whose yaw is exactly 0 on the first refresh gets no head packet
     * until the yaw changes.
     */
    var headRotCache = 0f
    /**
     * Set true as the last step of spawn and false as the first step of remove, so refresh does
     * nothing outside that window.
     */
    var update = false

    /**
     * The connections currently shown the fake player. Every packet send loops over this list.
     */
    private val trackedPlayers = mutableListOf<Connection>()
    private val listener: Listener = FurnitureBedListener(bedPlayer, bed)
    override fun spawn() {
        trackedPlayers.clear()
        // Replaces any earlier list with the display entity's current trackers. Each tracker is
        // cast to CraftPlayer.
        trackedPlayers.addAll(baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection })
        playerNpc.setGlowingTag(serverPlayer.hasGlowingTag())
        if (serverPlayer.hasGlowingTag()) serverPlayer.setGlowingTag(false)

        playerNpc.entityData.set(POSE_ACCESSOR, Pose.SLEEPING)
        playerNpc.entityData.set(BLOCK_POS_ACCESSOR, Optional.of(bedPos))
        // The byte values are copied, but the compound values are moved: the real player's two
        // compound values are reset to empty tags, and remove copies them back from the fake
        // player.
        playerNpc.entityData.set(BYTE_ACCESSOR_17, serverPlayer.entityData[BYTE_ACCESSOR_17])
        playerNpc.entityData.set(BYTE_ACCESSOR_18, serverPlayer.entityData[BYTE_ACCESSOR_18])
        playerNpc.entityData.set(COMPOUND_ACCESSOR_19, serverPlayer.entityData[COMPOUND_ACCESSOR_19])
        playerNpc.entityData.set(COMPOUND_ACCESSOR_20, serverPlayer.entityData[COMPOUND_ACCESSOR_20])
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_19, CompoundTag())
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_20, CompoundTag())

        serverPlayer.setSharedFlag(5, true) // Hide the real player while the NPC lies in the bed
        setEquipmentVisibility(false)
        if (bed.skipNight) bedPlayer.isSleepingIgnored = true
        if (bed.resetPhantoms) bedPlayer.setStatistic(Statistic.TIME_SINCE_REST, 0)

        // Viewers get the fake player before the listener is registered and before update lets
        // refresh run.
        trackedPlayers.forEach { addNpc(it) }
        FurnitureFactory.instance()?.registerListeners(listener)
        update = true
    }

    override fun refresh() {
        if (!update) return
        val players = baseEntity.trackedBy.map { (it as CraftPlayer).handle.connection.connection }

        players.forEach {
            if (!trackedPlayers.contains(it)) {
                trackedPlayers.add(it)
                addNpc(it)
            }
        }
        trackedPlayers.toList().forEach {
            if (!players.contains(it)) {
                trackedPlayers.remove(it)
                removeNpc(it)
            }
        }

        // Head, equipment and skin are checked on every refresh. Each of them sends only when
        // something changed, except the equipment-hiding packet, which is sent every time.
        updateHeadRotation()
        serverPlayer.setSharedFlag(5, true) // Hide the real player while the NPC lies in the bed
        updateEquipment()
        setEquipmentVisibility(false)
        updateSkin()
    }

    override fun remove() {
        update = false
        HandlerList.unregisterAll(listener)
        // Removal runs while trackedPlayers still holds every viewer, so each viewer also gets its
        // bed block restored.
        trackedPlayers.forEach { removeNpc(it) }
        if (bed.skipNight) bedPlayer.isSleepingIgnored = false
        serverPlayer.persistentInvisibility = false
        serverPlayer.isInvisible = false
        setEquipmentVisibility(true)
        // Restores the compound values that spawn moved onto the fake player.
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_19, playerNpc.entityData[COMPOUND_ACCESSOR_19])
        serverPlayer.entityData.set(COMPOUND_ACCESSOR_20, playerNpc.entityData[COMPOUND_ACCESSOR_20])
        serverPlayer.setGlowingTag(playerNpc.hasGlowingTag())
    }

    /**
     * Sends the bundle at once, then resends the teleport packet after a delay of 1L and again 1L
     * after that.
     */
    private fun addNpc(player: Connection) {
        player.send(bundle)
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
        // Overwrites the fake bed on that viewer's client with the block that really stands at
        // blockLocation.
        player.player.bukkitEntity.sendBlockChange(blockLocation, bedBlock.blockData)
    }

    private fun createNpc(): ServerPlayer {
        val serverLevel = (baseEntity.world as CraftWorld).handle
        // Uses a new random UUID with the real player's name and copies the real profile's
        // properties.
        val gameProfile = GameProfile(UUID.randomUUID(), bedPlayer.name)
        gameProfile.properties.putAll(serverPlayer.gameProfile.properties)
        val player = ServerPlayer(
            (Bukkit.getServer() as CraftServer).server, serverLevel,
            gameProfile, serverPlayer.clientInformation()
        )
        // The fake player shares the real player's connection object.
        player.connection = serverPlayer.connection
        // The height offset grows with the player's scale: at scale 1 the body is raised 0.1125,
        // and at scale 2 it is raised 0.225.
        player.setPos(bedEntity.x, bedEntity.y + (0.1125 * serverPlayer.getScale()), bedEntity.z)
        player.setRot(0f, 0f)
        return player
    }

    /**
     * Maps the display yaw to a direction: 180 gives NORTH, -90 gives EAST, 0 gives SOUTH and 90
     * gives WEST.
     */
    private fun headRotation(): Direction {
        val yaw = baseEntity.yaw
        return if (yaw >= 135f || yaw < -135f) NORTH
        else if (yaw < -45.0 && yaw >= -135.0) EAST
        else if (yaw >= -45.0 && yaw < 45.0) SOUTH
        else if (yaw >= 45.0) WEST
        else NORTH
    }

    /**
     * With false, every slot of the real player's entity is sent as EMPTY to all viewers. With
     * true, the player's actual items are sent again.
     */
    private fun setEquipmentVisibility(visibility: Boolean) {
        val equipment = ClientboundSetEquipmentPacket(
            serverPlayer.id, EquipmentSlot.entries.map { Pair<EquipmentSlot?, ItemStack?>(it, if (visibility) serverPlayer.getItemBySlot(it) else ItemStack.EMPTY) })
        trackedPlayers.forEach { it.send(equipment) }
    }

    /**
     * Turns negative yaw into the 0 to 360 range: -90 gives 270, and 360 gives 0.
     */
    private fun fixYaw(yaw: Float): Float {
        var rotationFinal = if (yaw < 0) 360f + yaw else yaw
        rotationFinal %= 360f
        return rotationFinal
    }

    /**
     * Scales degrees to a 256-step byte: 45 gives 32 and -45 gives -32.
     */
    private fun fixedRotation(rotation: Float): Byte {
        return (rotation * 256f / 360f).toInt().toByte()
    }

    /**
     * Takes the player's look relative to the bed facing and clamps it to ±45°. For example,
     * facing SOUTH with yaw 30 gives byte 21, and yaw 100 gives 45, which is byte 32. Facing NORTH
     * with yaw 150 gives 330, which becomes -30.
     */
    private fun updateHeadRotation() {
        val yaw = bedPlayer.yaw
        if (headRotCache == yaw) return
        headRotCache = yaw

        var rotationFinal = yaw
        if (headRot == WEST) rotationFinal -= 90
        if (headRot == EAST) rotationFinal += 90
        if (headRot == NORTH) rotationFinal -= 180

        rotationFinal = fixYaw(rotationFinal)

        rotationFinal = if (rotationFinal >= 315) rotationFinal - 360
        else if (rotationFinal <= 45) rotationFinal
        else if (rotationFinal >= 180) -45f
        else 45f
        val fixedRotation = fixedRotation(rotationFinal)
        trackedPlayers.forEach {
            it.send(ClientboundRotateHeadPacket(playerNpc, fixedRotation))
        }
    }

    private fun updateSkin() {
        // The fake player is made invisible only while the real player has the invisibility
        // effect.
        playerNpc.isInvisible = serverPlayer.activeEffects.containsKey(MobEffects.INVISIBILITY)
        playerNpc.entityData.set(BYTE_ACCESSOR_17, serverPlayer.entityData[BYTE_ACCESSOR_17])
        playerNpc.entityData.set(BYTE_ACCESSOR_18, serverPlayer.entityData[BYTE_ACCESSOR_18])
        // packDirty returns null when nothing changed, so no packet is sent in that case.
        playerNpc.entityData.packDirty()?.let {
            ClientboundSetEntityDataPacket(playerNpc.id, it).run {
                trackedPlayers.forEach { connection -> connection.send(this) }
            }
        }
    }

    private fun updateEquipment() {
        val mainItemStack = serverPlayer.getItemBySlot(EquipmentSlot.MAINHAND)
        // Returns early only when both the cached inventory copy and the cached main-hand item
        // still match the player's current ones.
        if (equipmentSlotCache == serverPlayer.inventory.contents && mainSlotCache == mainItemStack) return
        equipmentSlotCache.clear()
        equipmentSlotCache.addAll(serverPlayer.inventory.contents)
        mainSlotCache = mainItemStack

        // Sends the real player's items in every slot, using the fake player's entity id.
        EnumSet.allOf(EquipmentSlot::class.java).map { Pair<EquipmentSlot?, ItemStack?>(it, serverPlayer.getItemBySlot(it)) }.let { equipmentList ->
            ClientboundSetEquipmentPacket(playerNpc.id, equipmentList).run {
                trackedPlayers.forEach {
                    it.send(this)
                }
            }
        }
        // Resends the real player's open menu to their own client.
        serverPlayer.containerMenu.sendAllDataToRemote()
    }

    /**
     * Each accessor addresses a synced-data slot by index, with the serializer that matches that
     * slot's type. Spawn, updateSkin and remove use them to read and write both the real and the
     * fake player's data.
     */
    companion object {
        private val POSE_ACCESSOR: EntityDataAccessor<Pose> = EntityDataSerializers.POSE.createAccessor(6)
        private val BLOCK_POS_ACCESSOR: EntityDataAccessor<Optional<BlockPos>> = EntityDataSerializers.OPTIONAL_BLOCK_POS.createAccessor(14)
        private val BYTE_ACCESSOR_17: EntityDataAccessor<Byte> = EntityDataSerializers.BYTE.createAccessor(17)
        private val BYTE_ACCESSOR_18: EntityDataAccessor<Byte> = EntityDataSerializers.BYTE.createAccessor(18)
        private val COMPOUND_ACCESSOR_19: EntityDataAccessor<CompoundTag> = EntityDataSerializers.COMPOUND_TAG.createAccessor(19)
        private val COMPOUND_ACCESSOR_20: EntityDataAccessor<CompoundTag> = EntityDataSerializers.COMPOUND_TAG.createAccessor(20)
    }
}
