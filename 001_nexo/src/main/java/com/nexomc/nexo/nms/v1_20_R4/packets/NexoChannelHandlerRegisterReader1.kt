/*
 * Lets a caller observe packets without replacing them.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet

class NexoChannelHandlerRegisterReader1(
    private val reader: (Packet<*>) -> Unit
) : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        // The reader runs first, and then the same packet reference is returned, never a new
        // instance.
        reader(packet)
        return packet
    }
}
