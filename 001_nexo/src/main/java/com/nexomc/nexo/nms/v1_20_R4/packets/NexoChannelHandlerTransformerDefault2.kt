/*
 * Applies the wrapped transformer only to ClientboundServerDataPacket instances; every other
 * packet is returned unchanged as the same object.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundServerDataPacket

class NexoChannelHandlerTransformerDefault2(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundServerDataPacket) transformer(packet) else packet
    }
}
