/*
 * Passes ClientboundTabListPacket instances to the wrapped function and returns its result; every
 * other packet is handed back unchanged by this filter.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundTabListPacket

class ClientboundTabListPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundTabListPacket) transformer(packet)
        else packet
    }
}
