/*
 * Sends send-barrier-hitbox packets through the transformer and returns its result cast to Packet,
 * so the transformer must return a packet; others pass through unchanged.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundSendBarrierHitboxPacket

internal class SendBarrierHitboxTransformer(private val transformer: Function1<ClientboundSendBarrierHitboxPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSendBarrierHitboxPacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
