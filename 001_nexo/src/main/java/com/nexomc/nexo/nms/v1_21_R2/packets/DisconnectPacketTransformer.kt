/*
 * Routes disconnect packets through the wrapped function and returns whatever it produces, while
 * all other packets are returned untouched by this filter.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket

class DisconnectPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundDisconnectPacket) transformer(packet) else packet
    }
}
