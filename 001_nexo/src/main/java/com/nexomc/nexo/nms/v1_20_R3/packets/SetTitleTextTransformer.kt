/*
 * Sends title text packets through the wrapped function and returns all other packets untouched.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket

class SetTitleTextTransformer(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Only ClientboundSetTitleTextPacket matches; subtitle and action bar packets fall to the
        // else branch and have their own filter classes.
        return if (packet is ClientboundSetTitleTextPacket) transformer(packet)
        else packet
    }
}
