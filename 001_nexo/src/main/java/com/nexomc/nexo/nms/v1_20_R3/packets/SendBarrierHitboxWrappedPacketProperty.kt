/*
 * Property reference that reads the wrappedPacket bundle from a send-barrier-hitbox packet; get
 * casts its receiver to that type, so passing anything else throws ClassCastException.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundSendBarrierHitboxPacket

import kotlin.jvm.internal.PropertyReference1Impl

internal object SendBarrierHitboxWrappedPacketProperty : PropertyReference1Impl(ClientboundSendBarrierHitboxPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0) {
    public override fun `get`(receiver: Any?): Any? {
        return (receiver as ClientboundSendBarrierHitboxPacket).wrappedPacket
    }
}
