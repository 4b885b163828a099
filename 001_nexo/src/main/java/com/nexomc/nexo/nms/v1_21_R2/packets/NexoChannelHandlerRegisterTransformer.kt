/*
 * Turns a receiver-style transformer into a packet handler. Every packet goes to the transformer,
 * and its result, possibly null, is returned.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet

class NexoChannelHandlerRegisterTransformer(
    private val transformer: Packet<*>.() -> Packet<*>?,
) : (Packet<*>) -> Packet<*>?
{
    override operator fun invoke(packet: Packet<*>) =
        if (packet is Packet<*>) transformer(packet) else packet
}
