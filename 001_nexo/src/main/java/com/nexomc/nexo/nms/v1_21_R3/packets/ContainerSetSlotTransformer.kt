/*
 * Adapts a handler for single-slot container updates into a general packet filter; matching
 * packets, subclasses included, become the handler's returned packet, and others are returned
 * untouched.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket

internal class ContainerSetSlotTransformer(private val transformer: (ClientboundContainerSetSlotPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket) transformer(packet) else packet
    }
}
