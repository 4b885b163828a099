/*
 * Runs the wrapped function on action bar text packets and returns its result, while any other
 * packet passes through this filter without change.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket

class SetActionBarTextPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetActionBarTextPacket) transformer(packet) else packet
    }
}
