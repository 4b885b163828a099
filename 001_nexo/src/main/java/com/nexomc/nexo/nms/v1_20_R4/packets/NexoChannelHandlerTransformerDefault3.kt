/*
 * Applies the wrapped transformer only to ClientboundSetTitleTextPacket instances; every other
 * packet is returned unchanged as the same object.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket

class NexoChannelHandlerTransformerDefault3(
    private val transformer: (Packet<*>) -> Packet<*> 
) : (Packet<*>) -> Packet<*> {
	override fun invoke(packet: Packet<*>): Packet<*> {
		return if (packet is ClientboundSetTitleTextPacket) transformer(packet) else packet
	}
}
