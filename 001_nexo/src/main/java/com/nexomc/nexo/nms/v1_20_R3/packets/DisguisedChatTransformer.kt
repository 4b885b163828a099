/*
 * Routes disguised chat packets, matched by an instance check, to the wrapped transformer and
 * returns its result cast to Packet; any other packet comes back as is.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket

internal class DisguisedChatTransformer(private val transformer: Function1<ClientboundDisguisedChatPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundDisguisedChatPacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
