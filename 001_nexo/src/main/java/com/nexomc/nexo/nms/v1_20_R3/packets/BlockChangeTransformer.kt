/*
 * Applies the wrapped packet function only to block change packets and passes every other packet
 * through unchanged, so filters like this one can be chained.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutBlockChange

class BlockChangeTransformer(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // The non-matching branch returns the very object it was given, not a copy.
        return if (packet is PacketPlayOutBlockChange) transformer.invoke(packet) else packet
    }
}
