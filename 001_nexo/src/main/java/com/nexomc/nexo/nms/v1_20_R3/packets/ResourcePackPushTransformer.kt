/*
 * Applies the wrapped function to resource pack push packets alone and hands every other packet
 * back as it is.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket

class ResourcePackPushTransformer(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Whatever the wrapped function returns for a matching packet is passed on directly, even
        // a packet of another type.
        return if (packet is ClientboundResourcePackPushPacket) transformer(packet) else packet
    }
}
