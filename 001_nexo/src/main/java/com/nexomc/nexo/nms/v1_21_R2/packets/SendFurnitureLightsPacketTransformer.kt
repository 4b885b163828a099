/*
 * Hands send furniture lights packets to the wrapped function and returns its output, while every
 * other packet type is returned by this filter unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundSendFurnitureLightsPacket
import net.minecraft.network.protocol.Packet

class SendFurnitureLightsPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSendFurnitureLightsPacket) transformer(packet) else packet
    }
}
