/*
 * Handler that gives a ClientboundMerchantOffersPacket, or a subclass of it, to the transformer
 * and returns its result, which may be null. Other packets pass unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket

class NexoChannelHandlerSpecialTransformer15(
    private val transformer: ClientboundMerchantOffersPacket.() -> Packet<*>?,
) : (Packet<*>) -> Packet<*>?
{
    override operator fun invoke(packet: Packet<*>) =
        if (packet is ClientboundMerchantOffersPacket) transformer(packet) else packet
}
