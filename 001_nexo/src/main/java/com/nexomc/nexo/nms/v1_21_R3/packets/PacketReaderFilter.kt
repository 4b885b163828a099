/*
 * Feeds every packet to the reader for its side effects, discards the reader's result, and returns
 * the same packet.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet

internal class PacketReaderFilter(private val reader: (Packet<*>) -> Any?) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        reader(packet)
        return packet
    }
}
