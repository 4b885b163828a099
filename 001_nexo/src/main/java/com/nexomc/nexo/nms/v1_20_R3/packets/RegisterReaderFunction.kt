package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet

/**
 * The reader's result is ignored, so this stage can only observe packets, never swap them.
 */
internal class RegisterReaderFunction(private val reader: Function1<Packet<*>, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        // Every packet is read; the packet itself is always passed through unchanged
        reader.invoke(packet)
        return packet
    }
}
