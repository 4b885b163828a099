/*
 * Hands a ClientboundFurnitureBasePacket to the wrapped transformer and returns its result;
 * packets of every other type pass through without change.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundFurnitureBasePacket
import net.minecraft.network.protocol.Packet

class ClientboundFurnitureBasePacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundFurnitureBasePacket) transformer(packet)
        else packet
    }
}
