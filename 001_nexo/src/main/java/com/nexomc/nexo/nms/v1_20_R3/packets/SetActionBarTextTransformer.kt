/*
 * Lets the wrapped function rewrite action bar text packets only, while every other packet is
 * returned unchanged, so the filter composes with its siblings.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket

class SetActionBarTextTransformer(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // The type test is the only condition; the packet's contents play no part in choosing the
        // branch.
        return if (packet is ClientboundSetActionBarTextPacket) transformer(packet)
        else packet
    }
}
