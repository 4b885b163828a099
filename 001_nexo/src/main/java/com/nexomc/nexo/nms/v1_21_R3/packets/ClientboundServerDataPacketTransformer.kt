/*
 * Runs the wrapped function only on a ClientboundServerDataPacket; every other packet is returned
 * unchanged, so this step filters by type alone.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundServerDataPacket

class ClientboundServerDataPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundServerDataPacket) transformer(packet)
        else packet
    }
}
