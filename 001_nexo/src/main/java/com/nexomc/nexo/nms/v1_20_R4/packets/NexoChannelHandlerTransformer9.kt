/*
 * Passes ClientboundPlayerInfoUpdatePacket instances through the wrapped transformer and returns
 * any other packet untouched, as the same object.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket

class NexoChannelHandlerTransformer9(private val transformer: ((Packet<*>) -> Packet<*>)) : (Packet<*>) -> Packet<*> {
  override fun invoke(packet: Packet<*>): Packet<*> {
      return if (packet is ClientboundPlayerInfoUpdatePacket) transformer(packet) else packet
  }
}
