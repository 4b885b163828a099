/*
 * Filters packets so the wrapped transformer sees only ClientboundFurnitureBasePacket instances,
 * including subclasses through the `is` check; all others return unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.nms.v1_21_R1.furniture.ClientboundFurnitureBasePacket
import net.minecraft.network.protocol.Packet

class NexoChannelHandlerTransformerDefault10(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundFurnitureBasePacket) transformer(packet) else packet
    }
}
