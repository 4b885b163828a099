/*
 * Adapts a handler for container content packets into a general packet filter; a matching packet,
 * including any subclass since the check uses is, is swapped for the handler's result.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket

internal class ContainerSetContentTransformer(private val transformer: (ClientboundContainerSetContentPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket) transformer(packet) else packet
    }
}
