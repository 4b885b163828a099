/*
 * Routes tab list packets through the wrapped function and returns its result, while any other
 * packet is returned exactly as it arrived.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundTabListPacket

class TabListPacketTransformer(private val transformer: (Packet<*>) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundTabListPacket) transformer(packet) else packet
    }
}
