/*
 * Runs the wrapped transformer on ClientboundSetTitleTextPacket only, returning its result there
 * and the untouched input packet for every other type.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket

class NexoChannelHandlerTransformerDefault4(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetTitleTextPacket) transformer(packet) else packet
    }
}
