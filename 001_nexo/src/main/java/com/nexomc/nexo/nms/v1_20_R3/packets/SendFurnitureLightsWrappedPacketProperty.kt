/*
 * Property reference reading the wrappedPacket bundle of a send-furniture-lights packet per its
 * getter descriptor; get casts the receiver, so other receiver types throw ClassCastException.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundSendFurnitureLightsPacket

import kotlin.jvm.internal.PropertyReference1Impl

internal object SendFurnitureLightsWrappedPacketProperty : PropertyReference1Impl(ClientboundSendFurnitureLightsPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0) {
    public override fun `get`(receiver: Any?): Any? {
        return (receiver as ClientboundSendFurnitureLightsPacket).wrappedPacket
    }
}
