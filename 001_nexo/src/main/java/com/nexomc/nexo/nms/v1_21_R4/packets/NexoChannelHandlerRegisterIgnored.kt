/*
 * A packet-to-packet function that returns its argument as is, so every packet passes through
 * unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import net.minecraft.network.protocol.Packet

object NexoChannelHandlerRegisterIgnored : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return packet
    }
}
