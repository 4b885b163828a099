/*
 * Filters for entity data packets, handing each to the wrapped function and returning its output;
 * all other packets are returned exactly as received.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket

class SetEntityDataPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSetEntityDataPacket) transformer(packet) else packet
    }
}
