/*
 * Type-checks each packet and runs the wrapped transformer only on
 * ClientboundResourcePackPushPacket instances, returning all other packets unchanged to the
 * caller.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket

class ClientboundResourcePackPushPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundResourcePackPushPacket) transformer(packet)
        else packet
    }
}
