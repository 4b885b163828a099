/*
 * Applies the wrapped packet function only to disconnect packets; any other packet comes back as
 * the same instance without the function being called.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket

class DisconnectTransformer(private val transformer: (Packet<*>) -> Packet<*>) :
    (Packet<*>) -> Packet<*> {
    /**
     * With an expression body, the return type is inferred from both branches as Packet<*>.
     */
    override fun invoke(packet: Packet<*>) =
        if (packet is ClientboundDisconnectPacket) transformer.invoke(packet) else packet
}
