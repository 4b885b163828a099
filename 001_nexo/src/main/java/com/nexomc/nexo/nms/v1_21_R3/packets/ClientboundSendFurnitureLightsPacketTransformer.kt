/*
 * Gives ClientboundSendFurnitureLightsPacket instances to the wrapped transformer and returns
 * whatever it produces; all other packets are returned untouched, without calling it.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundSendFurnitureLightsPacket
import net.minecraft.network.protocol.Packet

class ClientboundSendFurnitureLightsPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSendFurnitureLightsPacket) transformer(packet)
        else packet
    }
}
