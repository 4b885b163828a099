/*
 * A property reference object for the wrappedPacket bundle packet of
 * ClientboundEntityHitboxPacket; get casts its receiver first, so any other receiver type throws
 * ClassCastException.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundEntityHitboxPacket
import kotlin.jvm.internal.PropertyReference1Impl

private object EntityHitboxWrappedPacketGetter : PropertyReference1Impl(
    ClientboundEntityHitboxPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ClientboundEntityHitboxPacket).wrappedPacket
    }
}
