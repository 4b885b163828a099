/*
 * Applies the transformer to send-furniture-lights packets, subclasses included, and returns its
 * result cast to Packet; every other packet is returned unchanged and untransformed.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import kotlin.jvm.functions.Function1

import net.minecraft.network.protocol.Packet
import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundSendFurnitureLightsPacket

internal class SendFurnitureLightsTransformer(private val transformer: Function1<ClientboundSendFurnitureLightsPacket, Any>) : Function1<Packet<*>, Packet<*>> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        return if (packet is ClientboundSendFurnitureLightsPacket) transformer.invoke(packet) as Packet<*> else packet
    }
}
