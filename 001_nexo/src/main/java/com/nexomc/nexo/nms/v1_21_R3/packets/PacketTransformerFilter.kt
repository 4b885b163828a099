/*
 * Hands the packet to the transformer and returns its result, so the transformer alone decides
 * which packet is forwarded.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet

internal class PacketTransformerFilter(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is Packet<*>) transformer(packet) else packet
    }
}
