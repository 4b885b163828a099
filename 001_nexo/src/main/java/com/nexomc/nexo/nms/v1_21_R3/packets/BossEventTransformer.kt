/*
 * Turns a boss event packet handler into a general packet filter: boss event packets are replaced
 * by whatever the handler returns, and all others pass through unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBossEventPacket

internal class BossEventTransformer(private val transformer: (ClientboundBossEventPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundBossEventPacket) transformer(packet) else packet
    }
}
