/*
 * A property reference object for the wrappedPacket bundle of ClientboundSendBarrierHitboxPacket;
 * get reads that property after casting the receiver, so a receiver of another type throws
 * ClassCastException.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundSendBarrierHitboxPacket
import kotlin.jvm.internal.PropertyReference1Impl

private object SendBarrierHitboxWrappedPacketGetter : PropertyReference1Impl(
    ClientboundSendBarrierHitboxPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ClientboundSendBarrierHitboxPacket).wrappedPacket
    }
}
