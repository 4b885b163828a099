/*
 * Passes open window packets through the wrapped function and leaves all other packets as they
 * are, so callers can compose it without their own type checks.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow

class OpenWindowTransformer(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // transformer(packet) is the invoke operator call, the same as transformer.invoke(packet)
        // in the sibling filters.
        return if (packet is PacketPlayOutOpenWindow) transformer(packet) else packet
    }
}
