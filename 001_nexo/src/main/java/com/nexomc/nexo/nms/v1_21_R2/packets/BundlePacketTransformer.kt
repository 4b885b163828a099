/*
 * Passes bundle packets to the wrapped function and returns its result; every other packet type
 * goes back out exactly as received.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket

class BundlePacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundBundlePacket) transformer(packet) else packet
    }
}
