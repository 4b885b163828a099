/*
 * Applies the wrapped transformer only to ClientboundSetActionBarTextPacket instances; every other
 * packet is returned unchanged as the same object.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket

class NexoChannelHandlerTransformerDefault5(
    private val transformer: (Packet<*>) -> Packet<*> 
) : (Packet<*>) -> Packet<*> {
	override fun invoke(packet: Packet<*>): Packet<*> {
		return if (packet is ClientboundSetActionBarTextPacket) transformer(packet) else packet
	}
}
