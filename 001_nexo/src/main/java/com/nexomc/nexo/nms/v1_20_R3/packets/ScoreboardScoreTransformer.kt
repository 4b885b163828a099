/*
 * Rewrites scoreboard score packets through the transformer, returning its output cast to Packet;
 * packets of any other type come back just as they arrived.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutScoreboardScore

internal class ScoreboardScoreTransformer(private val transformer: Function1<PacketPlayOutScoreboardScore, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is PacketPlayOutScoreboardScore) transformer.invoke(packet) as Packet<*> else packet
    }
}
