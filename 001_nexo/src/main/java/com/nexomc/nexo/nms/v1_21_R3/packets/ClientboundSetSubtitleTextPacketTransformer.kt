/*
 * Only a ClientboundSetSubtitleTextPacket goes through the wrapped function; all other packets
 * bypass it and come back unchanged from this type filter.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket

class ClientboundSetSubtitleTextPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetSubtitleTextPacket) transformer(packet)
        else packet
    }
}
