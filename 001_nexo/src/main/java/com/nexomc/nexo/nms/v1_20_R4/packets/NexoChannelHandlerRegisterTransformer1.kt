/*
 * Passes each packet to the wrapped transformer, which may return a different packet.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet

class NexoChannelHandlerRegisterTransformer1(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        // The result is whatever the transformer returns, so a replacement packet goes on in place
        // of the original.
        return if (packet is Packet<*>) transformer(packet) else packet
    }
}
