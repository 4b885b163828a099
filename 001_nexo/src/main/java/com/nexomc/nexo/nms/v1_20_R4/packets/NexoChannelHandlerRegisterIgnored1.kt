/*
 * Identity packet function that returns each packet exactly as received, with no other effect.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.protocol.Packet

object NexoChannelHandlerRegisterIgnored1 : (Packet<*>) -> Packet<*> {

    override fun invoke(packet: Packet<*>): Packet<*> {
        return packet
    }
}
