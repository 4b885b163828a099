/*
 * Applies the wrapped transformer only to ClientboundOpenScreenPacket, returning its result; any
 * other packet is returned unchanged, so it can be composed.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket

class NexoChannelHandlerTransformerDefault7(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundOpenScreenPacket) transformer(packet) else packet
    }
}
