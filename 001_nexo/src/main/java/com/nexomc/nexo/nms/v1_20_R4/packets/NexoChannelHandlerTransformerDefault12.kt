/*
 * Filters by type so that only ClientboundRemoveBarrierHitboxPacket instances reach the wrapped
 * transformer, while all other packets are returned unchanged.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundRemoveBarrierHitboxPacket
import net.minecraft.network.protocol.Packet

class NexoChannelHandlerTransformerDefault12(
    private val transformer: (Packet<*>) -> Packet<*>,
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundRemoveBarrierHitboxPacket) transformer(packet) else packet
    }
}
