/*
 * A shared no-op packet filter that returns every packet unchanged and unread.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet

internal object IgnoredPacketPassThrough : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return packet
    }
}
