/*
 * Wraps a transformer as a packet-to-packet function whose result stands in for the incoming
 * packet.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import net.minecraft.network.protocol.Packet

class NexoChannelHandlerRegisterTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Any non-null packet satisfies this check, so each one is handed to the transformer.
        if (packet is Packet<*>) {
            return transformer(packet)
        }
        return packet
    }
}
