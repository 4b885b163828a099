/*
 * Follows the same pattern for subtitle packets: they alone reach the wrapped function, and other
 * packets are returned as the same instance.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket

class SetSubtitleTextTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // No smart cast is needed here, since the wrapped function accepts any Packet<*>.
        return if (packet is ClientboundSetSubtitleTextPacket) transformer(packet)
        else packet
    }
}
