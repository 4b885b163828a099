/*
 * Identity stage for the packet pipeline: every packet is returned as received, untouched.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet

internal object IgnoredPacketFunction : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return packet
    }
}
