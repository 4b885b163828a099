/*
 * Passes section block update packets to a reader for inspection only; matching uses exact class
 * equality, so subclasses are skipped, and the original packet always continues unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket

internal class SectionBlocksUpdateReader(private val reader: (ClientboundSectionBlocksUpdatePacket) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == ClientboundSectionBlocksUpdatePacket::class.java) reader(packet as ClientboundSectionBlocksUpdatePacket)
        return packet
    }
}
