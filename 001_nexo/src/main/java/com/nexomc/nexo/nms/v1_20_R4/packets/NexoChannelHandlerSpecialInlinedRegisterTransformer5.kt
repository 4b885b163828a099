/*
 * Sends ClientboundPlayerChatPacket, including subclasses because of the is check, to the
 * transformer and uses its result; other packets pass through untouched.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket

class NexoChannelHandlerSpecialInlinedRegisterTransformer5(
    private val transformer: (Packet<*>) -> Packet<*>
) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundPlayerChatPacket) transformer(packet) else packet
    }
}
