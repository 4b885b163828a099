/*
 * Wraps a disguised chat packet handler as a general packet filter, so only those packets can be
 * rewritten or replaced and all other packets pass through.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket

internal class DisguisedChatTransformer(private val transformer: (ClientboundDisguisedChatPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundDisguisedChatPacket) transformer(packet) else packet
    }
}
