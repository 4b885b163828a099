/*
 * Adapts a cursor item packet handler into a general packet filter; matching packets, subclasses
 * included, become the handler's returned packet, and others pass through unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket

internal class SetCursorItemTransformer(private val transformer: (ClientboundSetCursorItemPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket) transformer(packet) else packet
    }
}
