/*
 * Lets a reader inspect chunk-with-light packets while leaving traffic untouched; the exact class
 * comparison skips subclasses, and the original packet is returned whether or not the reader ran.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket

internal class LevelChunkWithLightReader(private val reader: (ClientboundLevelChunkWithLightPacket) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == ClientboundLevelChunkWithLightPacket::class.java) reader(packet as ClientboundLevelChunkWithLightPacket)
        return packet
    }
}
