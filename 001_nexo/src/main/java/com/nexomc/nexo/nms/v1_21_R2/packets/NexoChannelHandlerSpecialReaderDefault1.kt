/*
 * Handler that runs the reader on ClientboundForgetLevelChunkPacket only and always returns the
 * same packet.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket

class NexoChannelHandlerSpecialReaderDefault1(
    private val reader: ClientboundForgetLevelChunkPacket.() -> Any?,
) : (Packet<*>) -> Packet<*>
{
    override operator fun invoke(packet: Packet<*>): Packet<*>
    {
        // Compares exact classes, so a subclass instance is not read, unlike the is checks used by
        // the transformer handlers.
        if (packet::class.java == ClientboundForgetLevelChunkPacket::class.java)
            reader(packet as ClientboundForgetLevelChunkPacket)
        
        return packet
    }
}
