/*
 * Packet handler that returns every packet unchanged and does nothing else.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet

object NexoChannelHandlerRegisterIgnored : (Packet<*>) -> Packet<*>
{
    override operator fun invoke(packet: Packet<*>) = packet
}
