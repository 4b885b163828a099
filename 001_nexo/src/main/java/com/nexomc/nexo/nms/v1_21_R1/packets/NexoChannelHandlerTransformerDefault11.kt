/*
 * Passes ClientboundEntityHitboxPacket instances to the wrapped transformer and returns its
 * result; any other packet is returned as is, without calling it.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundEntityHitboxPacket
import net.minecraft.network.protocol.Packet

class NexoChannelHandlerTransformerDefault11(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundEntityHitboxPacket) transformer(packet) else packet
    }
}
