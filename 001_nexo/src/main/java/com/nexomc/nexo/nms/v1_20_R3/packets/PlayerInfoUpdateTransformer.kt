/*
 * Lets the transformer rewrite player info update packets, returning its result cast to Packet;
 * any other packet is handed back unchanged without calling it.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket

internal class PlayerInfoUpdateTransformer(private val transformer: Function1<ClientboundPlayerInfoUpdatePacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundPlayerInfoUpdatePacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
