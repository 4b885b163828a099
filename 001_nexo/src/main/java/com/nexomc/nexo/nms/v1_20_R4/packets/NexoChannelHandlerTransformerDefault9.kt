/*
 * Filters by type so that only ClientboundFurnitureBasePacket instances reach the wrapped
 * transformer, while all other packets are returned unchanged.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundFurnitureBasePacket
import net.minecraft.network.protocol.Packet

class NexoChannelHandlerTransformerDefault9(
    private val transformer: (Packet<*>) -> Packet<*>,
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundFurnitureBasePacket) transformer(packet) else packet
    }
}
