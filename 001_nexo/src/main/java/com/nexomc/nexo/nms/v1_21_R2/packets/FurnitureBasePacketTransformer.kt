/*
 * Filters for furniture base packets: matching packets are replaced by the wrapped function's
 * result, and packets of every other type pass straight through.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundFurnitureBasePacket
import net.minecraft.network.protocol.Packet

class FurnitureBasePacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundFurnitureBasePacket) transformer(packet) else packet
    }
}
