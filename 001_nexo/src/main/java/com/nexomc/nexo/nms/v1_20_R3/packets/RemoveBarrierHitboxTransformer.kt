/*
 * Routes remove-barrier-hitbox packets to the wrapped transformer and returns its result cast to
 * Packet; a packet of any other type is returned without change.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundRemoveBarrierHitboxPacket

internal class RemoveBarrierHitboxTransformer(private val transformer: Function1<ClientboundRemoveBarrierHitboxPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundRemoveBarrierHitboxPacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
