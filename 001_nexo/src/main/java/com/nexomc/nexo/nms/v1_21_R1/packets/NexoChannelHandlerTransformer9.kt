/*
 * Applies the wrapped transformer only to ClientboundPlayerInfoUpdatePacket instances and hands
 * every other packet back untouched, so callers can chain these filters safely.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket

class NexoChannelHandlerTransformer9(private val transformer: (Packet<*>) -> Packet<*>): (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundPlayerInfoUpdatePacket) transformer(packet) else packet
    }
}
