/*
 * Matches the furniture package's send barrier hitbox packets and replaces them with the wrapped
 * function's result; other packets pass through this filter as received.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundSendBarrierHitboxPacket
import net.minecraft.network.protocol.Packet

class SendBarrierHitboxPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSendBarrierHitboxPacket) transformer(packet) else packet
    }
}
