/*
 * Lets the reader inspect unload-chunk packets whose class matches exactly, ignoring its return
 * value; the same packet instance is always returned, whether read or not.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutUnloadChunk

internal class UnloadChunkReader(private val reader: Function1<PacketPlayOutUnloadChunk, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == PacketPlayOutUnloadChunk::class.java) reader.invoke(packet as PacketPlayOutUnloadChunk)
        return packet
    }
}
