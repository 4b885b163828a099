/*
 * Applies the wrapped transformer when the packet is a ClientboundRemoveBarrierHitboxPacket and
 * otherwise returns the same packet, letting other types flow past unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundRemoveBarrierHitboxPacket
import net.minecraft.network.protocol.Packet

class ClientboundRemoveBarrierHitboxPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundRemoveBarrierHitboxPacket) transformer(packet)
        else packet
    }
}
