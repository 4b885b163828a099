/*
 * Applies the wrapped transformer only to ClientboundServerLinksPacket and returns its result; for
 * any other packet the input object itself is returned.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundServerLinksPacket

class NexoChannelHandlerTransformerDefault2(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundServerLinksPacket) transformer(packet) else packet
    }
}
