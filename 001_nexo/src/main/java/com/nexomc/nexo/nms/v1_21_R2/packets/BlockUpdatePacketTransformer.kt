/*
 * Applies the wrapped packet function only to block update packets and returns any other packet
 * unchanged, so filters of this shape can be chained.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket

class BlockUpdatePacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundBlockUpdatePacket) transformer(packet) else packet
    }
}
