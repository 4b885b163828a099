/*
 * Lets only ClientboundSetSubtitleTextPacket reach the wrapped transformer, whose return value
 * replaces it; other packets are returned as the same instance.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket

class NexoChannelHandlerTransformerDefault5(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetSubtitleTextPacket) transformer(packet) else packet
    }
}
