/*
 * Wraps a score packet handler as a general packet filter: matching packets become the handler's
 * result, and others pass through.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetScorePacket

internal class SetScoreTransformer(private val transformer: (ClientboundSetScorePacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetScorePacket) transformer(packet) else packet
    }
}
