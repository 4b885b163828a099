/*
 * Hands multi-block change packets to the reader only when the runtime class matches exactly, so
 * subclasses are skipped; the result is dropped and the packet always returned.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutMultiBlockChange

internal class MultiBlockChangeReader(private val reader: Function1<PacketPlayOutMultiBlockChange, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == PacketPlayOutMultiBlockChange::class.java) reader.invoke(packet as PacketPlayOutMultiBlockChange)
        return packet
    }
}
