/*
 * A property reference object for the wrappedPacket bundle of
 * ClientboundSendFurnitureLightsPacket; get casts its receiver before reading the property, so a
 * receiver of another type throws ClassCastException.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundSendFurnitureLightsPacket
import kotlin.jvm.internal.PropertyReference1Impl

private object SendFurnitureLightsWrappedPacketGetter : PropertyReference1Impl(
    ClientboundSendFurnitureLightsPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ClientboundSendFurnitureLightsPacket).wrappedPacket
    }
}
