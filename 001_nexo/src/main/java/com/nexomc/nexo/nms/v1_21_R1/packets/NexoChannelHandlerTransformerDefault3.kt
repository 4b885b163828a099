/*
 * Sends ClientboundServerDataPacket through the wrapped transformer and returns its output; every
 * other packet is returned as received, with no transformer call.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundServerDataPacket

class NexoChannelHandlerTransformerDefault3(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundServerDataPacket) transformer(packet) else packet
    }
}
