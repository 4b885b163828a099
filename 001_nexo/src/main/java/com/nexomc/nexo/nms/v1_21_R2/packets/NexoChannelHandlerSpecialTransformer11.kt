/*
 * Handler that gives a ClientboundSoundPacket to the transformer and returns its result, which may
 * be null. Any other packet passes through unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSoundPacket

class NexoChannelHandlerSpecialTransformer11(
    private val transformer: ClientboundSoundPacket.() -> Packet<*>?,
) : (Packet<*>) -> Packet<*>?
{
    override operator fun invoke(packet: Packet<*>) =
        if (packet is ClientboundSoundPacket) transformer(packet) else packet
}
