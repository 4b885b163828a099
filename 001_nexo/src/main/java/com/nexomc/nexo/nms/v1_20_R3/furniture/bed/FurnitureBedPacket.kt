/*
 * Shows a lying copy of a player on a bed block that exists only for viewers, by sending packets
 * to every connection tracking a furniture display entity. spawn records the current trackers,
 * moves appearance data from the real player to the copy, blanks the real player's equipment for
 * viewers, sends the spawn bundle and registers a listener. After that, refresh keeps the viewer
 * set, head turn, equipment and skin layers in step. remove undoes this and hands the moved data
 * back. The packet fields are lazy, so each is built once on first send and then reused for every
 * viewer.
 */
package com.nexomc.nexo.nms.v1_20_R3.furniture.bed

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
import net.minecraft.core.BlockPosition
import net.minecraft.core.EnumDirection
import net.minecraft.core.NonNullList
import net.minecraft.nbt.NBTTagCompound
import net.minecraft.network.NetworkManager
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket
import net.minecraft.network.protocol.game.PacketPlayOutBlockChange
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes
import net.minecraft.network.syncher.DataWatcherObject
import net.minecraft.network.syncher.DataWatcherRegistry
import net.minecraft.server.level.EntityPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityPose
import net.minecraft.world.entity.EnumItemSlot
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.BlockBed
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.properties.BlockPropertyBedPart
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Statistic
import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_20_R3.CraftServer
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

/**
 * Each instance serves one player on one bed, and construction already builds the copy through
 * createNpc.
 */
class FurnitureBedPacket(
    val bedPlayer: Player,
    val baseEntity: ItemDisplay,
    val bedEntity: FurnitureBedEntity,
    val bed: FurnitureBed
) : IFurnitureBedPacket {
    val serverPlayer: EntityPlayer = (bedPlayer as CraftPlayer).handle
    /**
     * This must stay below serverPlayer, because property initializers run in order and createNpc
     * reads serverPlayer.
     */
    val playerNpc: EntityPlayer = createNpc()
    /**
     * The block sits at the world's minimum height, and removeNpc later sends viewers the real
     * block data at this spot.
     */
    var blockLocation = Location(baseEntity.world, bedEntity.dr(), baseEntity.world.minHeight.toDouble(), baseEntity.z)
    var bedBlock: Block = blockLocation.block
    val bedPos = BlockPosition(blockLocation.blockX, blockLocation.blockY, blockLocation.blockZ)
    /**
     * This is worked out once from the base entity's yaw and drives the bed block state and the
     * head offsets in updateHeadRotation.
     */
    var headRot = headRotation()

    /**
     * A block change at bedPos whose state is built from BlockBed properties and headRot, so
     * viewers see a block the server does not hold.
     */
    val setBedPacket by lazy { PacketPlayOutBlockChange(bedPos, Blocks.aZ.o().a(BlockBed.aE, headRot.g()).a(BlockBed.b, BlockPropertyBedPart.a)) }
    val addNpcInfoPacket by lazy { ClientboundPlayerInfoUpdatePacket(EnumSet.of(
                    ClientboundPlayerInfoUpdatePacket.a.a,
                    ClientboundPlayerInfoUpdatePacket.a.b,
                    ClientboundPlayerInfoUpdatePacket.a.c,
                    ClientboundPlayerInfoUpdatePacket.a.e,
                    ClientboundPlayerInfoUpdatePacket.a.f
                ), mutableListOf(playerNpc)) }
    val removeNpcInfoPacket by lazy { ClientboundPlayerInfoRemovePacket(mutableListOf(playerNpc.cw())) }
    val removeNpcPacket by lazy { PacketPlayOutEntityDestroy(playerNpc.aj()) }
    val createNpcPacket by lazy { PacketPlayOutSpawnEntity(playerNpc.aj(), playerNpc.cw(), playerNpc.dr(),
        playerNpc.dt(), playerNpc.dx(), playerNpc.dE(), playerNpc.dC(), playerNpc.ai(), 0, playerNpc.dp(), playerNpc.aW) }
    /**
     * The call before the packet runs only on first access, because the lazy caches the packet and
     * later sends reuse that same packet.
     */
    val teleportNpcPacket by lazy { playerNpc.c(false); PacketPlayOutEntityTeleport(playerNpc as Entity) }
    val attributeNpcPacket by lazy { PacketPlayOutUpdateAttributes(playerNpc.aj(), serverPlayer.eR().b()) }
    /**
     * This throws if the list chosen from the copy's data is null. It captures the data set in
     * spawn at its first build.
     */
    val metaNpcPacket by lazy { PacketPlayOutEntityMetadata(playerNpc.aj(), playerNpc.an().run { if (a()) b() else c() }!!) }
    /**
     * The order matters: the info entry comes before the spawn, and the block change comes before
     * the metadata that carries bedPos.
     */
    val bundle by lazy { ClientboundBundlePacket(listOf(addNpcInfoPacket, createNpcPacket, setBedPacket, metaNpcPacket, attributeNpcPacket, teleportNpcPacket)) }

    /**
     * This is assigned only in updateEquipment, which compares it with the current main-slot stack
     * to skip unchanged ticks.
     */
    lateinit var mainSlotCache: ItemStack
    /**
     * It starts at 0, so the first refresh sends a head rotation unless the player's yaw is
     * exactly 0.
     */
    var headRotCache = 0f
    /**
     * This gates refresh. spawn sets it true at its end, and remove sets it false before anything
     * else.
     */
    var update = false
    private var equipmentSlotCache: NonNullList<ItemStack> = NonNullList.a()
    /**
     * These are the connections that have been sent the copy, and they get every later packet.
     */
    private val trackedPlayers = mutableListOf<NetworkManager>()
    /**
     * One listener per instance: spawn registers it and remove unregisters it.
     */
    private val listener: Listener = FurnitureBedListener(bedPlayer, bed)

    override fun spawn() {
        trackedPlayers.clear()
        // The list is rebuilt from scratch so that a repeated spawn does not keep stale viewers.
        trackedPlayers.addAll(baseEntity.trackedBy.map { (it as CraftPlayer).handle.c.c })

        // The value moved here goes back to the real player as the last step of remove.
        playerNpc.i(serverPlayer.cc())
        if (serverPlayer.cc()) serverPlayer.i(false)

        // These writes must come before addNpc below, since the lazy metadata packet captures the
        // data on its first build.
        playerNpc.an().b(POSE_ACCESSOR, EntityPose.c)
        playerNpc.an().b(BLOCK_POS_ACCESSOR, Optional.of(bedPos))
        playerNpc.an().b(BYTE_ACCESSOR_17, serverPlayer.an().b(BYTE_ACCESSOR_17)) // Skin part bitfields
        playerNpc.an().b(BYTE_ACCESSOR_18, serverPlayer.an().b(BYTE_ACCESSOR_18))
        playerNpc.an().b(COMPOUND_ACCESSOR_19, serverPlayer.an().b(COMPOUND_ACCESSOR_19))
        playerNpc.an().b(COMPOUND_ACCESSOR_20, serverPlayer.an().b(COMPOUND_ACCESSOR_20))

        // The real player's two compound entries are blanked after being copied. remove copies
        // them back from the copy.
        serverPlayer.an().b(COMPOUND_ACCESSOR_19, NBTTagCompound())
        serverPlayer.an().b(COMPOUND_ACCESSOR_20, NBTTagCompound())

        serverPlayer.b(5, true)
        setEquipmentVisibility(false)

        if (bed.skipNight) bedPlayer.isSleepingIgnored = true
        if (bed.resetPhantoms) bedPlayer.setStatistic(Statistic.TIME_SINCE_REST, 0)

        trackedPlayers.forEach { addNpc(it) }
        // Registration is skipped when no factory instance exists.
        FurnitureFactory.instance()?.registerListeners(listener)
        update = true
    }

    override fun refresh() {
        if (!update) return

        // This local shadows the field, so "this." marks the stored list in the loops below.
        val trackedPlayers = baseEntity.trackedBy.map { (it as CraftPlayer).handle.c.c }

        trackedPlayers.forEach {
            if (!this.trackedPlayers.contains(it)) {
                this.trackedPlayers.add(it)
                addNpc(it)
            }
        }

        // The loop walks a copy, so removing from the field while looping cannot throw a
        // ConcurrentModificationException.
        this.trackedPlayers.toList().forEach {
            if (!trackedPlayers.contains(it)) {
                this.trackedPlayers.remove(it)
                removeNpc(it)
            }
        }

        updateHeadRotation()
        serverPlayer.b(5, true)
        updateEquipment()
        setEquipmentVisibility(false)
        updateSkin()
    }

    override fun remove() {
        update = false
        HandlerList.unregisterAll(listener)
        // The list is not cleared here. spawn clears it.
        trackedPlayers.forEach { removeNpc(it) }

        if (bed.skipNight) bedPlayer.isSleepingIgnored = false
        serverPlayer.persistentInvisibility = false
        serverPlayer.j(false)
        setEquipmentVisibility(true)
        // The order mirrors spawn: the compound entries and the flag taken at the start come back
        // from the copy.
        serverPlayer.an().b(COMPOUND_ACCESSOR_19, playerNpc.an().b(COMPOUND_ACCESSOR_19))
        serverPlayer.an().b(COMPOUND_ACCESSOR_20, playerNpc.an().b(COMPOUND_ACCESSOR_20))
        serverPlayer.i(playerNpc.cc())
    }

    private fun addNpc(player: NetworkManager) {
        // After the bundle, the teleport packet is sent again one tick later and once more the
        // tick after that.
        player.a(bundle)
        SchedulerUtils.runTaskLater(1L) {
            player.a(teleportNpcPacket)
            SchedulerUtils.runTaskLater(1L) { player.a(teleportNpcPacket) }
        }
    }

    private fun removeNpc(player: NetworkManager) {
        player.a(removeNpcInfoPacket)
        player.a(removeNpcPacket)
        // Sending the real block data replaces the bed block this viewer was shown.
        player.player.bukkitEntity.sendBlockChange(blockLocation, bedBlock.blockData)
    }

    private fun createNpc(): EntityPlayer {
        val serverLevel = (baseEntity.world as CraftWorld).handle
        // The profile gets a fresh random UUID with the player's name and copies the real
        // profile's properties.
        val gameProfile = GameProfile(UUID.randomUUID(), bedPlayer.name).also {
            it.properties.putAll(serverPlayer.cq.properties)
        }
        val clientInformation = serverPlayer.B()
        val entityPlayer = EntityPlayer((Bukkit.getServer() as CraftServer).server, serverLevel, gameProfile, clientInformation)
        entityPlayer.c = serverPlayer.c
        // The height adds 0.1125 times serverPlayer.dZ(). A result of 2.0 from that call raises
        // the copy by 0.225.
        entityPlayer.a_(bedEntity.dr(), bedEntity.dt() + (0.1125 * serverPlayer.dZ()), bedEntity.dx())
        entityPlayer.a(0f, 0f)
        return entityPlayer
    }

    private fun headRotation(): EnumDirection {
        // For example, a yaw of 90 gives e, -90 gives f, 0 gives d, and 180 or -170 gives c. A
        // value outside every range falls back to c.
        return when (val yaw = baseEntity.yaw) {
            in 135f..180f, in -180f..<-135f -> EnumDirection.c
            in -135f..<-45f -> EnumDirection.f
            in -45f..<45f -> EnumDirection.d
            in 45f..<135f -> EnumDirection.e
            else -> EnumDirection.c
        }
    }

    private fun setEquipmentVisibility(visibility: Boolean) {
        // With visibility false every slot is empty. With true the real items are sent under the
        // real player's entity id.
        val pair: List<Pair<EnumItemSlot, ItemStack>> = EnumItemSlot.entries.map {
            val itemSlot = if (visibility) serverPlayer.c(it) else null
            Pair.of(it, itemSlot ?: ItemStack.f)
        }
        val packet = PacketPlayOutEntityEquipment(serverPlayer.aj(), pair)
        trackedPlayers.forEach { it.a(packet) }
    }

    /**
     * The result is in [0, 360) only for inputs of -360 or more. For example, -90 becomes 270.
     */
    private fun fixYaw(yaw: Float): Float {
        val fixedYaw = if (yaw < 0) yaw + 360 else yaw
        return fixedYaw % 360
    }

    /**
     * A degree value is turned into 256ths of a turn: 45 gives 32 and -45 gives -32.
     */
    private fun fixedRotation(rotation: Float): Byte {
        return (rotation * 256 / 360).toInt().toByte()
    }

    private fun updateHeadRotation() {
        var playerYaw = bedPlayer.yaw
        if (headRotCache != playerYaw) {
            this.headRotCache = playerYaw
            // The offset makes the yaw relative to the bed's direction. For example, a yaw of 100
            // with headRot e becomes 10, which passes the clamp and is sent as byte 7.
            if (headRot == EnumDirection.e) playerYaw -= 90
            if (headRot == EnumDirection.f) playerYaw += 90
            if (headRot == EnumDirection.c) playerYaw -= 180

            playerYaw = fixYaw(playerYaw)
            // Clamp the head turn to 45 degrees either side of the bed direction
            playerYaw = when {
                // For example, 350 becomes -10, while 300 (below 315 and at least 180) is clamped
                // to -45.
                playerYaw >= 315f -> playerYaw - 360
                playerYaw <= 45f -> playerYaw
                playerYaw >= 180f -> -45f
                else -> 45f
            }

            val packet = PacketPlayOutEntityHeadRotation(playerNpc as Entity, fixedRotation(playerYaw))
            trackedPlayers.forEach { it.a(packet) }
        }
    }

    private fun updateSkin() {
        // A flag on the copy is set from a containsKey check on serverPlayer.bP for MobEffects.n.
        playerNpc.j(serverPlayer.bP.containsKey(MobEffects.n))

        val entityData = playerNpc.an()
        entityData.b(BYTE_ACCESSOR_17, serverPlayer.an().b(BYTE_ACCESSOR_17)) // skin layers (jacket, sleeves, pants, etc)
        entityData.b(BYTE_ACCESSOR_18, serverPlayer.an().b(BYTE_ACCESSOR_18)) // main hand (left/right)

        // If b() returns null, nothing is sent this refresh.
        val packet = PacketPlayOutEntityMetadata(playerNpc.aj(), entityData.b() ?: return)
        trackedPlayers.forEach { it.a(packet) }
    }

    private fun updateEquipment() {
        val mainItemStack = serverPlayer.c(EnumItemSlot.a)
        // This returns early when both the slot list (compared by equals) and the main-slot stack
        // are unchanged.
        if (equipmentSlotCache == serverPlayer.fS().contents && mainSlotCache == mainItemStack) return
        equipmentSlotCache.clear()
        equipmentSlotCache.addAll(serverPlayer.fS().contents)
        mainSlotCache = mainItemStack

        val equipmentList: List<Pair<EnumItemSlot, ItemStack>> = EnumItemSlot.entries.map {
            Pair.of(it, serverPlayer.c(it))
        }
        // The equipment is sent under the copy's id, so viewers see it on the lying copy and not
        // on the real player.
        val setEquipmentPacket: Packet<*> = PacketPlayOutEntityEquipment(playerNpc.aj(), equipmentList)
        trackedPlayers.forEach { it.a(setEquipmentPacket) }
        serverPlayer.bS.b()
    }

    companion object {
        /**
         * These are shared by all instances and built once from DataWatcherRegistry serializers at
         * the given indexes.
         */
        private val POSE_ACCESSOR: DataWatcherObject<EntityPose> = DataWatcherRegistry.v.a(6)
        private val BLOCK_POS_ACCESSOR: DataWatcherObject<Optional<BlockPosition>> = DataWatcherRegistry.o.a(14)
        private val BYTE_ACCESSOR_17: DataWatcherObject<Byte> = DataWatcherRegistry.a.a(17)
        private val BYTE_ACCESSOR_18: DataWatcherObject<Byte> = DataWatcherRegistry.a.a(18)
        private val COMPOUND_ACCESSOR_19: DataWatcherObject<NBTTagCompound> = DataWatcherRegistry.s.a(19)
        private val COMPOUND_ACCESSOR_20: DataWatcherObject<NBTTagCompound> = DataWatcherRegistry.s.a(20)
    }
}
