/*
 * A property reference object for the wrappedPacket bundle of
 * ClientboundRemoveFurnitureLightsPacket; get casts its receiver before reading the property, so a
 * receiver of another type throws ClassCastException.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundRemoveFurnitureLightsPacket
import kotlin.jvm.internal.PropertyReference1Impl

private object RemoveFurnitureLightsWrappedPacketGetter : PropertyReference1Impl(
    ClientboundRemoveFurnitureLightsPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ClientboundRemoveFurnitureLightsPacket).wrappedPacket
    }
}
