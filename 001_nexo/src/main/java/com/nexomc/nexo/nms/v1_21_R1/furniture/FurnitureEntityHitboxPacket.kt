/*
 * Holds the client packets that make up one furniture hitbox entity and merges a list of them into
 * one bundle. `bundlePackets` sends, per hitbox, a removal of its entity ID, then spawn, metadata
 * and the optional attributes packet.
 */
package com.nexomc.nexo.nms.v1_21_R1.furniture

import com.nexomc.nexo.mechanics.furniture.IFurniturePacket
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket

class FurnitureEntityHitboxPacket(
    var entityId: Int,
    var addEntity: ClientboundAddEntityPacket,
    var metadata: ClientboundSetEntityDataPacket,
    var attributesPacket: ClientboundUpdateAttributesPacket? = null
): IFurniturePacket {

    /**
     * Extension on a list of hitboxes, so callers can bundle a whole furniture piece at once.
     */
    companion object {
        fun List<FurnitureEntityHitboxPacket>.bundlePackets(): ClientboundBundlePacket {
            // Removing the ID first lets a re-send replace an entity the client already has.
            // `listOfNotNull` drops a missing attributes packet.
            val packets = flatMap { hitbox ->
                listOfNotNull<Packet<ClientGamePacketListener>>(
                    ClientboundRemoveEntitiesPacket(hitbox.entityId),
                    hitbox.addEntity,
                    hitbox.metadata,
                    hitbox.attributesPacket
                )
            }

            return ClientboundBundlePacket(packets)
        }
    }
}
