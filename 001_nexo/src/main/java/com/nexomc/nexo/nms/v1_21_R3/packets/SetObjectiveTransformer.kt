/*
 * Wraps a scoreboard objective packet handler as a general packet filter, replacing matching
 * packets with the handler's result and returning others as they are.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket

internal class SetObjectiveTransformer(private val transformer: (ClientboundSetObjectivePacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetObjectivePacket) transformer(packet) else packet
    }
}
