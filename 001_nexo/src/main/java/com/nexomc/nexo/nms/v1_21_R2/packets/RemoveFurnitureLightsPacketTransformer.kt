/*
 * Runs the wrapped function on remove furniture lights packets and returns what it yields, while
 * all other packets leave this filter unchanged and unwrapped.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundRemoveFurnitureLightsPacket
import net.minecraft.network.protocol.Packet

class RemoveFurnitureLightsPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundRemoveFurnitureLightsPacket) transformer(packet) else packet
    }
}
