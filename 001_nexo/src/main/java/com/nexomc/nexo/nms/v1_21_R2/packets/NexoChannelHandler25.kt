package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundRemoveFurnitureLightsPacket
import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Kotlin property-reference object for wrappedPacket, a ClientboundBundlePacket, on a
 * ClientboundRemoveFurnitureLightsPacket. Its get casts the untyped receiver, so any other type
 * throws ClassCastException.
 */
internal object NexoChannelHandler25 : PropertyReference1Impl(
    ClientboundRemoveFurnitureLightsPacket::class.java,
    "wrappedPacket",
    "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as ClientboundRemoveFurnitureLightsPacket).wrappedPacket
}
