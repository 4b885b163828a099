/*
 * Lets a callback observe chunk forget packets without changing them: the reader runs for matching
 * packets, and the same packet is returned every time.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket

internal class ForgetLevelChunkReader(
    private val reader: (ClientboundForgetLevelChunkPacket) -> Unit,
) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Compares exact classes, so subclasses of the forget packet are not passed to the reader,
        // unlike the `is` checks in the transformer classes.
        if (packet::class.java == ClientboundForgetLevelChunkPacket::class.java) {
            reader(packet as ClientboundForgetLevelChunkPacket)
        }
        return packet
    }
}
