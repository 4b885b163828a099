package com.nexomc.nexo.nms.v1_21_R6.packets

import net.minecraft.network.protocol.Packet

/**
 * Hands matching packets to reader for inspection only; reader's result cannot replace the packet.
 */
internal class PacketReaderFilter(
    private val reader: (Packet<*>) -> Unit,
) : Function1<Packet<*>, Packet<*>> {
    // Every packet is passed to the reader; the packet itself is always returned unchanged
    override fun invoke(packet: Packet<*>): Packet<*> {
        reader(packet)
        return packet
    }
}
