/*
 * Sends entity metadata packets, subclasses included since the check uses is, through the wrapped
 * transformer and returns its result as a Packet; other packets pass unchanged.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata

internal class EntityMetadataTransformer(private val transformer: Function1<PacketPlayOutEntityMetadata, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is PacketPlayOutEntityMetadata) transformer.invoke(packet) as Packet<*> else packet
    }
}
