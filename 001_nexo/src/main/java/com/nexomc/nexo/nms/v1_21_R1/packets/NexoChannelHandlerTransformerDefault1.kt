/*
 * Runs the given transformer only on ClientboundBundlePacket; every other packet passes through as
 * the same object without being passed to the transformer.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket

class NexoChannelHandlerTransformerDefault1(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundBundlePacket) transformer(packet) else packet
    }
}
