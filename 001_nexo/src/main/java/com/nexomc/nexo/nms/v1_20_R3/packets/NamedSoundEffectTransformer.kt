/*
 * Replaces named sound effect packets with whatever the wrapped transformer returns, cast to
 * Packet, while every other packet type passes back without being touched.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutNamedSoundEffect

internal class NamedSoundEffectTransformer(private val transformer: Function1<PacketPlayOutNamedSoundEffect, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is PacketPlayOutNamedSoundEffect) transformer.invoke(packet) as Packet<*> else packet
    }
}
