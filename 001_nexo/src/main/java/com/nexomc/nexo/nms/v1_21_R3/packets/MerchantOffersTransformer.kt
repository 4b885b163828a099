/*
 * Adapts a handler for merchant offer packets into a general packet filter, replacing each
 * matching packet with the handler's returned packet and passing others through.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket

internal class MerchantOffersTransformer(private val transformer: (ClientboundMerchantOffersPacket) -> Packet<*>) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundMerchantOffersPacket) transformer(packet) else packet
    }
}
