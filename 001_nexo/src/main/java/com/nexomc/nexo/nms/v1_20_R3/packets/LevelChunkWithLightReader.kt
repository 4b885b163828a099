/*
 * Feeds chunk-with-light packets to the reader for its side effects, discarding its result, and
 * always returns the packet itself; the exact class test skips subclasses.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket

internal class LevelChunkWithLightReader(private val reader: Function1<ClientboundLevelChunkWithLightPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == ClientboundLevelChunkWithLightPacket::class.java) reader.invoke(packet as ClientboundLevelChunkWithLightPacket)
        return packet
    }
}
