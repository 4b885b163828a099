/*
 * Property reference that reads wrappedPacket, typed as a bundle packet by its getter descriptor,
 * from a remove-barrier-hitbox packet; get casts the receiver, so other types throw
 * ClassCastException.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundRemoveBarrierHitboxPacket

import kotlin.jvm.internal.PropertyReference1Impl

internal object RemoveBarrierHitboxWrappedPacketProperty : PropertyReference1Impl(ClientboundRemoveBarrierHitboxPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0) {
    public override fun `get`(receiver: Any?): Any? {
        return (receiver as ClientboundRemoveBarrierHitboxPacket).wrappedPacket
    }
}
