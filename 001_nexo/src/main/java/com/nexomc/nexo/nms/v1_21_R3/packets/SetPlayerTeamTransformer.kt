/*
 * Wraps a player team packet handler as a general packet filter, replacing matching packets with
 * the handler's result and returning all others unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket

internal class SetPlayerTeamTransformer(private val transformer: (ClientboundSetPlayerTeamPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetPlayerTeamPacket) transformer(packet) else packet
    }
}
