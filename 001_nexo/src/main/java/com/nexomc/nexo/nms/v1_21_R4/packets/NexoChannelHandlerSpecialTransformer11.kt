/*
 * Sends ClientboundSoundPacket instances through the transformer and returns its result, while
 * every other packet comes back unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSoundPacket

class NexoChannelHandlerSpecialTransformer11(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // An is check, so subclasses match as well.
        if (packet is ClientboundSoundPacket) {
            return transformer(packet)
        }
        return packet
    }
}
