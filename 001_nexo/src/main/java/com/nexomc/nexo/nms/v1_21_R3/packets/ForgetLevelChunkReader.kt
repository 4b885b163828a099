/*
 * Observes chunk-forget packets without altering traffic: the reader runs only when the class is
 * exactly ClientboundForgetLevelChunkPacket, not a subclass, and the same packet is always
 * returned.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket

internal class ForgetLevelChunkReader(private val reader: (ClientboundForgetLevelChunkPacket) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == ClientboundForgetLevelChunkPacket::class.java) reader(packet as ClientboundForgetLevelChunkPacket)
        return packet
    }
}
