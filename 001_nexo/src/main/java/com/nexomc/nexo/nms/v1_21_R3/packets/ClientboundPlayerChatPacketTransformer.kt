/*
 * Sends ClientboundPlayerChatPacket instances through the wrapped transformer and leaves every
 * other packet as it is, returning it unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket

class ClientboundPlayerChatPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundPlayerChatPacket) transformer(packet)
        else packet
    }
}
