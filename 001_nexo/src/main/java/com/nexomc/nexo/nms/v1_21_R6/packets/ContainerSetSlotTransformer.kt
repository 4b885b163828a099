/*
 * Applies the given transformer only to container slot packets and returns its result, which may
 * be a different packet; every other packet is returned untouched.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket

internal class ContainerSetSlotTransformer(
    private val transformer: (Packet<*>) -> Packet<*>,
) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> =
        if (packet is ClientboundContainerSetSlotPacket) transformer(packet) else packet
}
