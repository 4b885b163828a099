/*
 * Applies the wrapped function to ClientboundSetActionBarTextPacket instances and returns its
 * result; a packet of any other type is handed back unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket

class ClientboundSetActionBarTextPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetActionBarTextPacket) transformer(packet)
        else packet
    }
}
