/*
 * Lets only ClientboundServerLinksPacket instances reach the wrapped transformer; other packets
 * are returned as given, so the filter changes nothing else passing through.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundServerLinksPacket

class ClientboundServerLinksPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundServerLinksPacket) transformer(packet)
        else packet
    }
}
