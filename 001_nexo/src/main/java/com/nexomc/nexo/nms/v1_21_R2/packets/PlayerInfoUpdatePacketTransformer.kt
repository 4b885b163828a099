/*
 * Applies the wrapped function only to player info update packets, returning its result; packets
 * of any other type are passed back unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket

class PlayerInfoUpdatePacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundPlayerInfoUpdatePacket) transformer(packet) else packet
    }
}
