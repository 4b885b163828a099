/*
 * Passes ClientboundResourcePackPushPacket to the wrapped transformer and returns its output;
 * every other packet type is returned as the original object.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket

class NexoChannelHandlerTransformerDefault8(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundResourcePackPushPacket) transformer(packet) else packet
    }
}
