/*
 * Hands ClientboundSendFurnitureLightsPacket instances to the wrapped transformer and returns what
 * it produces; every other packet is returned directly, never transformed.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundSendFurnitureLightsPacket
import net.minecraft.network.protocol.Packet

class NexoChannelHandlerTransformerDefault14(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSendFurnitureLightsPacket) transformer(packet) else packet
    }
}
