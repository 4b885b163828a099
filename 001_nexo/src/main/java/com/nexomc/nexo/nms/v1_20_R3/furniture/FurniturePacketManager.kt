package com.nexomc.nexo.nms.v1_20_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import it.unimi.dsi.fastutil.ints.IntArrayList
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player

class FurniturePacketManager: IFurniturePacketManager {

    private fun Player.sendPacket(packet: Packet<*>) {
        (this as CraftPlayer).handle.c.c.a(packet)
    }

    override fun sendFurnitureMetadataPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundFurnitureBasePacket(baseEntity, mechanic)
        // One packet instance is built and sent to every player tracking the display, so untracked
        // players get nothing until they start tracking it.
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }

    override fun sendFurnitureMetadataPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundFurnitureBasePacket(baseEntity, mechanic))
    }

    override fun sendHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundEntityHitboxPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }

    override fun sendHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundEntityHitboxPacket(baseEntity, mechanic))
    }

    override fun removeHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val uuid = baseEntity.uniqueId
        val interactionsHitbox = IFurniturePacketManager.interactionHitboxIdMap[uuid]
        val shulkerHitbox = IFurniturePacketManager.shulkerHitboxIdMap[uuid]
        // Interaction and shulker hitbox ids go out in a single remove packet; either set may
        // be absent and is then simply skipped.
        val removePacket = PacketPlayOutEntityDestroy(IntArrayList().apply {
            interactionsHitbox?.entityIds?.let { addAll(it) }
            shulkerHitbox?.entityIds?.let { addAll(it) }
        })
        baseEntity.trackedBy.forEach { it.sendPacket(removePacket) }
        // The id and packet maps are cleared only after sending, because the packet is built from
        // the ids stored here.
        IFurniturePacketManager.interactionHitboxIdMap.remove(uuid)
        IFurniturePacketManager.shulkerHitboxIdMap.remove(uuid)
        IFurniturePacketManager.interactionHitboxPacketMap.remove(uuid)
        IFurniturePacketManager.shulkerHitboxPacketMap.remove(uuid)
    }

    override fun removeHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        // The per-player variant leaves the shared maps untouched, since other viewers may still
        // see these hitboxes.
        val entityIds = IntArrayList().apply {
            IFurniturePacketManager.interactionHitboxIdMap[baseEntity.uniqueId]?.entityIds?.let { addAll(it) }
            IFurniturePacketManager.shulkerHitboxIdMap[baseEntity.uniqueId]?.entityIds?.let { addAll(it) }
        }
        player.sendPacket(
            PacketPlayOutEntityDestroy(
                entityIds
            )
        )
    }

    override fun sendBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundSendBarrierHitboxPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }

    override fun sendBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundSendBarrierHitboxPacket(baseEntity, mechanic))
    }

    override fun removeBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundRemoveBarrierHitboxPacket(baseEntity, mechanic)
        // When nobody tracks the display, players who can still see it get the removal instead, so
        // barrier blocks are not left behind on their clients.
        baseEntity.trackedBy.ifEmpty { Bukkit.getOnlinePlayers().filter { it.canSee(baseEntity) } }
            .forEach { it.sendPacket(packet) }
        IFurniturePacketManager.barrierHitboxPositionMap.remove(baseEntity.uniqueId)
        IFurniturePacketManager.barrierHitboxLocationMap.remove(baseEntity.uniqueId)
    }

    override fun removeBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundRemoveBarrierHitboxPacket(baseEntity, mechanic))
    }

    override fun sendLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundSendFurnitureLightsPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }


    override fun sendLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundSendFurnitureLightsPacket(baseEntity, mechanic))
    }

    override fun removeLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundRemoveFurnitureLightsPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
        IFurniturePacketManager.lightPositionMap.remove(baseEntity.uniqueId)
        IFurniturePacketManager.lightLocationMap.remove(baseEntity.uniqueId)
    }

    override fun removeLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundRemoveFurnitureLightsPacket(baseEntity, mechanic))
    }

    override fun removeAllFurniturePackets() {
        super.removeAllFurniturePackets()
    }
}
