/*
 * Filters by type: a ClientboundEntityHitboxPacket goes through the wrapped function, while any
 * other packet is handed back exactly as it arrived.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundEntityHitboxPacket
import net.minecraft.network.protocol.Packet

class ClientboundEntityHitboxPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundEntityHitboxPacket) transformer(packet)
        else packet
    }
}
