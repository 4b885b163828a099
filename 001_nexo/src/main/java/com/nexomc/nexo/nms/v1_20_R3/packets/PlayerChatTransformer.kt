/*
 * Applies the transformer to player chat packets and returns its result as a Packet; non-chat
 * packets skip the transformer and are returned as received.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket

internal class PlayerChatTransformer(private val transformer: Function1<ClientboundPlayerChatPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundPlayerChatPacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
