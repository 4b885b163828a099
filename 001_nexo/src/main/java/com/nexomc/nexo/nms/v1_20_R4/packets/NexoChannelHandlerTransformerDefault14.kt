/*
 * Filters by type so that only ClientboundRemoveFurnitureLightsPacket instances reach the wrapped
 * transformer, while all other packets are returned unchanged.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundRemoveFurnitureLightsPacket
import net.minecraft.network.protocol.Packet

class NexoChannelHandlerTransformerDefault14(
    private val transformer: (Packet<*>) -> Packet<*>,
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundRemoveFurnitureLightsPacket) transformer(packet) else packet
    }
}
