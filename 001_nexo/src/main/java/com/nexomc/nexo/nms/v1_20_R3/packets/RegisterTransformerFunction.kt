/*
 * Sends every packet to the transformer, since a non-null Packet parameter always passes the is
 * check, and returns its result, which must be a Packet.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet

internal class RegisterTransformerFunction(private val transformer: Function1<Packet<*>, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is Packet<*>) transformer.invoke(packet) as Packet<*> else packet
    }
}
