/*
 * Applies the wrapped function to server data packets only and returns its result; any other
 * packet is returned exactly as it came.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundServerDataPacket

class ServerDataPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundServerDataPacket) transformer(packet) else packet
    }
}
