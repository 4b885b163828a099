/*
 * Calls the wrapped function only for a ClientboundRemoveFurnitureLightsPacket and returns its
 * result; packets of any other type are passed back exactly as received.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundRemoveFurnitureLightsPacket
import net.minecraft.network.protocol.Packet

class ClientboundRemoveFurnitureLightsPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundRemoveFurnitureLightsPacket) transformer(packet)
        else packet
    }
}
