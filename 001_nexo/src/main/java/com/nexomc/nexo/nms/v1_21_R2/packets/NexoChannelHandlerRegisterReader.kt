package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet

/**
 * The reader's return value is dropped, and invoke always returns the packet it was given.
 */
class NexoChannelHandlerRegisterReader(
    private val reader: Packet<*>.() -> Any?,
) : (Packet<*>) -> Packet<*>
{
    override operator fun invoke(packet: Packet<*>): Packet<*>
    {
        // Every packet is passed to the reader; the packet itself is always kept
        reader(packet)
        
        return packet
    }
}
