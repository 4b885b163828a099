/*
 * Returns each packet exactly as given, a no-op with the same shape as the packet functions here.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import net.minecraft.network.protocol.Packet

internal object IgnoredPacketIdentity : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> = packet
}
