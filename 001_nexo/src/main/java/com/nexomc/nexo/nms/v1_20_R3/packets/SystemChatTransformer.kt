/*
 * Replaces system chat packets with the transformer's result, cast to Packet, and leaves all other
 * packets as they are without calling the transformer.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket

internal class SystemChatTransformer(private val transformer: Function1<ClientboundSystemChatPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSystemChatPacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
