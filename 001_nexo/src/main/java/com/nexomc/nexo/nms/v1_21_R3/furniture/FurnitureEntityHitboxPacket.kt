/*
 * Holds the packets that show one furniture hitbox entity to clients, with that entity's id, and
 * merges a list of such hitboxes into one bundle packet that can be sent in a single call.
 */
package com.nexomc.nexo.nms.v1_21_R3.furniture

import com.nexomc.nexo.mechanics.furniture.IFurniturePacket
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket

/**
 * The fields are mutable, so the packets can be replaced for the same id; a null attributesPacket
 * means no attributes update is sent.
 */
class FurnitureEntityHitboxPacket(
    var entityId: Int,
    var addEntity: ClientboundAddEntityPacket,
    var metadata: ClientboundSetEntityDataPacket,
    var attributesPacket: ClientboundUpdateAttributesPacket? = null
): IFurniturePacket {

    companion object {
        /**
         * Removes each hitbox entity before adding it again, so a client that still tracks the id
         * spawns it fresh; its metadata and attributes follow the add.
         */
        fun bundlePackets(hitboxes: List<FurnitureEntityHitboxPacket>): ClientboundBundlePacket {
            // listOfNotNull drops a missing attributesPacket, so two hitboxes yield eight packets
            // with attributes and six without.
            val packets = hitboxes.flatMap { hitbox ->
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
