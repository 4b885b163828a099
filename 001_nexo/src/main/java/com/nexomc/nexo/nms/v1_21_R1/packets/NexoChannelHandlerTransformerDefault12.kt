/*
 * Calls the wrapped transformer only for ClientboundSendBarrierHitboxPacket and returns its
 * output; other packet types come back as the same unmodified instance.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundSendBarrierHitboxPacket
import net.minecraft.network.protocol.Packet

class NexoChannelHandlerTransformerDefault12(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSendBarrierHitboxPacket) transformer(packet) else packet
    }
}
