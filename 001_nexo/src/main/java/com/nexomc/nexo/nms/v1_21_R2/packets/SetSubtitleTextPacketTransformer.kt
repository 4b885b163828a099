/*
 * Sends subtitle text packets through the wrapped function and returns its result; packets of any
 * other type leave this filter unchanged and unwrapped.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket

class SetSubtitleTextPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetSubtitleTextPacket) transformer(packet) else packet
    }
}
