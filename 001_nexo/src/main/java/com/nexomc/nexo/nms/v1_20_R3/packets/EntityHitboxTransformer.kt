/*
 * Passes entity hitbox packets to the wrapped transformer and returns its output cast to Packet,
 * so a non-packet result throws; other packets are returned untouched.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundEntityHitboxPacket

internal class EntityHitboxTransformer(private val transformer: Function1<ClientboundEntityHitboxPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundEntityHitboxPacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
