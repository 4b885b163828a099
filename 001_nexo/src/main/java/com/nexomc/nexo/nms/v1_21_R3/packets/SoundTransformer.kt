/*
 * Wraps a sound packet handler as a general packet filter: sound packets become the handler's
 * result, and others pass through.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSoundPacket

internal class SoundTransformer(private val transformer: (ClientboundSoundPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSoundPacket) transformer(packet) else packet
    }
}
