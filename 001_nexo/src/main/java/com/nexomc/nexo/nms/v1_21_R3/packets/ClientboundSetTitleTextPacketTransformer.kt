/*
 * Sends ClientboundSetTitleTextPacket instances through the wrapped transformer and returns every
 * other packet untouched, so unrelated types are never passed to it.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket

class ClientboundSetTitleTextPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetTitleTextPacket) transformer(packet)
        else packet
    }
}
