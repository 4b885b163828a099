/*
 * Hands ClientboundSectionBlocksUpdatePacket instances to the reader and then returns the same
 * packet, so the reader can observe the packet but never replace it.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket

class NexoChannelHandlerSpecialReader3(private val reader: (Packet<*>) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Compares exact classes rather than using is, so subclasses of this packet type are
        // skipped.
        if (packet::class.java == ClientboundSectionBlocksUpdatePacket::class.java)
            reader(packet as ClientboundSectionBlocksUpdatePacket)

        return packet
    }
}
