package com.nexomc.nexo.nms.v1_21_R4.packets

import net.minecraft.network.protocol.Packet

/**
 * The reader only observes the packet, and the same instance is always returned afterwards.
 */
class NexoChannelHandlerRegisterReader(private val reader: (Packet<*>) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Every packet is handed to the reader
        reader(packet)

        return packet
    }
}
