/*
 * Sends resource pack push packets through the wrapped function and returns its result; any packet
 * of another type is returned without being touched.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket

class ResourcePackPushPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundResourcePackPushPacket) transformer(packet) else packet
    }
}
