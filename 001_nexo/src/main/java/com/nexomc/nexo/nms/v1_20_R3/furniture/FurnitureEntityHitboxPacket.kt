package com.nexomc.nexo.nms.v1_20_R3.furniture

import com.nexomc.nexo.mechanics.furniture.IFurniturePacket
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.PacketListenerPlayOut
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity

class FurnitureEntityHitboxPacket(
    var entityId: Int,
    var addEntity: PacketPlayOutSpawnEntity,
    var metadata: PacketPlayOutEntityMetadata
): IFurniturePacket {

    companion object {
        /**
         * Removes each hitbox entity before adding it again, so a client that still tracks the id
         * spawns it fresh; its metadata follows the add.
         */
        fun bundlePackets(hitboxes: List<FurnitureEntityHitboxPacket>): ClientboundBundlePacket {
            val packets = hitboxes.flatMap { hitbox ->
                listOf<Packet<PacketListenerPlayOut>>(
                    PacketPlayOutEntityDestroy(hitbox.entityId),
                    hitbox.addEntity,
                    hitbox.metadata
                )
            }

            return ClientboundBundlePacket(packets)
        }
    }
}
