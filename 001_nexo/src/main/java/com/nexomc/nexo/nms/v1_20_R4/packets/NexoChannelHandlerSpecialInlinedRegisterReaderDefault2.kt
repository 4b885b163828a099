/*
 * Sends only ClientboundLevelChunkWithLightPacket to the reader, and returns every packet,
 * matching or not, as the same reference.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket

class NexoChannelHandlerSpecialInlinedRegisterReaderDefault2(
    private val reader: (Packet<*>) -> Unit
) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        // The check compares exact runtime classes, so a subclass of
        // ClientboundLevelChunkWithLightPacket would not reach the reader.
        if (packet::class.java == ClientboundLevelChunkWithLightPacket::class.java) {
            reader(packet)
        }
        return packet
    }
}
