/*
 * Wraps a transformer for all packets; because the parameter is already a non-null Packet, the
 * check always holds and every packet reaches the transformer.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import net.minecraft.network.protocol.Packet

internal class PacketTransformerFilter(
    private val transformer: (Packet<*>) -> Packet<*>,
) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> =
        if (packet is Packet<*>) transformer(packet) else packet
}
