/*
 * Handler that gives a ClientboundSetScorePacket to the transformer and returns its result, which
 * may be null. Any other packet passes through unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetScorePacket

class NexoChannelHandlerSpecialTransformer1(
    private val transformer: ClientboundSetScorePacket.() -> Packet<*>?,
) : (Packet<*>) -> Packet<*>?
{
    override operator fun invoke(packet: Packet<*>) =
        if (packet is ClientboundSetScorePacket) transformer(packet) else packet
}
