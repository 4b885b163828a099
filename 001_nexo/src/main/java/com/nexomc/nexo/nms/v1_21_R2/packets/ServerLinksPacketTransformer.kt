/*
 * Passes server links packets through the wrapped function and returns what it produces; packets
 * of every other type are returned untouched by this filter.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundServerLinksPacket

class ServerLinksPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundServerLinksPacket) transformer(packet) else packet
    }
}
