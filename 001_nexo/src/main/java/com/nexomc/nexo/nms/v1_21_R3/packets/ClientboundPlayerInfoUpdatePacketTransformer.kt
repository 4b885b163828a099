/*
 * Restricts the wrapped function to ClientboundPlayerInfoUpdatePacket instances; anything else is
 * returned unchanged, so unrelated packets pass through this filter intact.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket

class ClientboundPlayerInfoUpdatePacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundPlayerInfoUpdatePacket) transformer(packet)
        else packet
    }
}
