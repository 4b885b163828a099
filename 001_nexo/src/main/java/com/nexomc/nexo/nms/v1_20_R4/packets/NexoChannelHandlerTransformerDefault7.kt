/*
 * Filters by type so that only ClientboundResourcePackPushPacket instances reach the wrapped
 * transformer, while all other packets are returned unchanged.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket

class NexoChannelHandlerTransformerDefault7(
    private val transformer: (Packet<*>) -> Packet<*>,
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundResourcePackPushPacket) transformer(packet) else packet
    }
}
