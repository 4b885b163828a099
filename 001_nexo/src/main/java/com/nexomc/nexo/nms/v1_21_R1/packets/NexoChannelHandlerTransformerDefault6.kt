/*
 * Routes ClientboundSetActionBarTextPacket through the wrapped transformer and returns its result,
 * while all other packets pass back unchanged, without invoking it.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket

class NexoChannelHandlerTransformerDefault6(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetActionBarTextPacket) transformer(packet) else packet
    }
}
