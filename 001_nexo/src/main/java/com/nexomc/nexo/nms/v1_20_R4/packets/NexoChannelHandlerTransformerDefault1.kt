/*
 * Routes only ClientboundBundlePacket instances through the wrapped transformer; every other
 * packet comes back as the identical object.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket

class NexoChannelHandlerTransformerDefault1(
    private val transformer: (Packet<*>) -> Packet<*>,
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundBundlePacket) transformer(packet) else packet
    }
}
