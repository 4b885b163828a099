/*
 * Hands entity hitbox packets from the furniture package to the wrapped function, returning its
 * result; any other packet is returned as it arrived.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundEntityHitboxPacket
import net.minecraft.network.protocol.Packet

class EntityHitboxPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundEntityHitboxPacket) transformer(packet) else packet
    }
}
