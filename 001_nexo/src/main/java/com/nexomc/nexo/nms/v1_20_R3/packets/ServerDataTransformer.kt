/*
 * Filters for server data packets: those go through the wrapped function, and all others come back
 * as the same object.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundServerDataPacket

class ServerDataTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // The result of the wrapped function is returned with no further check.
        return if (packet is ClientboundServerDataPacket) transformer(packet) else packet
    }
}
