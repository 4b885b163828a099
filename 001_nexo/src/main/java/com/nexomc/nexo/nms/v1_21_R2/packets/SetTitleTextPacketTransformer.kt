/*
 * Applies the wrapped function only to title text packets and returns what it yields; every other
 * packet is passed back without being changed.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket

class SetTitleTextPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetTitleTextPacket) transformer(packet) else packet
    }
}
