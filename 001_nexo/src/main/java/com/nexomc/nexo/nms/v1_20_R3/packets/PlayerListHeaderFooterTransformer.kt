/*
 * Runs player list header and footer packets through the transformer, whose result is cast to
 * Packet and returned; all other packets are returned exactly as given.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutPlayerListHeaderFooter

internal class PlayerListHeaderFooterTransformer(private val transformer: Function1<PacketPlayOutPlayerListHeaderFooter, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is PacketPlayOutPlayerListHeaderFooter) transformer.invoke(packet) as Packet<*> else packet
    }
}
