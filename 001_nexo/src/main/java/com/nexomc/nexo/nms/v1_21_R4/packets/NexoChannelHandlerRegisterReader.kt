package com.nexomc.nexo.nms.v1_21_R4.packets

import net.minecraft.network.protocol.Packet

/**
 * The reader only observes the packet, and the same instance is always returned afterwards.
 */
class NexoChannelHandlerRegisterReader(private val reader: (Packet<*>) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Only an exact class match is handed to the reader
        if (packet::class.java == Packet::class.java)
            reader(packet)

        return packet
    }
}
