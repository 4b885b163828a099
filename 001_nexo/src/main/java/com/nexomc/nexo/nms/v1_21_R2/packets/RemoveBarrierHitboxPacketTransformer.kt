/*
 * Filters for the furniture package's remove barrier hitbox packets, handing them to the wrapped
 * function; every other packet is returned exactly as given.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundRemoveBarrierHitboxPacket
import net.minecraft.network.protocol.Packet

class RemoveBarrierHitboxPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundRemoveBarrierHitboxPacket) transformer(packet) else packet
    }
}
