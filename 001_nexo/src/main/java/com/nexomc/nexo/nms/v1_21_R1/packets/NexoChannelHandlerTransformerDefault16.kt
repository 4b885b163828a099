/*
 * Restricts the wrapped transformer to ClientboundBlockUpdatePacket, so block update packets can
 * be rewritten while all others pass through unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket

class NexoChannelHandlerTransformerDefault16(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundBlockUpdatePacket) transformer(packet) else packet
    }
}
