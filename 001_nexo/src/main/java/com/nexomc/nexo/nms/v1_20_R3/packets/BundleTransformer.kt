/*
 * Adapts a bundle-packet function to any packet: bundle packets, subclasses included, are replaced
 * by its result, which must be a Packet, and others return unchanged.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket

internal class BundleTransformer(private val transformer: Function1<ClientboundBundlePacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundBundlePacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
