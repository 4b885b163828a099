/*
 * Forwards only ClientboundRemoveFurnitureLightsPacket to the wrapped function; other packets
 * return unchanged, so it can sit in a chain beside the other filters.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundRemoveFurnitureLightsPacket
import net.minecraft.network.protocol.Packet

class RemoveFurnitureLightsTransformer(private val transformer: (Packet<*>) -> Packet<*>) :
    (Packet<*>) -> Packet<*> {
    /**
     * When the type does not match, the caller gets back its own packet.
     */
    override fun invoke(packet: Packet<*>) =
        if (packet is ClientboundRemoveFurnitureLightsPacket) transformer.invoke(packet) else packet
}
