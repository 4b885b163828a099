/*
 * Checks the packet type and passes only ClientboundSetEntityDataPacket instances to the wrapped
 * transformer, returning any other packet exactly as it arrived.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket

class ClientboundSetEntityDataPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetEntityDataPacket) transformer(packet)
        else packet
    }
}
