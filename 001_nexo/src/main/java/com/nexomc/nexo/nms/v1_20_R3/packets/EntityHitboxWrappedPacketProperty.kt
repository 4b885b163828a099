/*
 * Kotlin property reference to an entity hitbox packet's wrappedPacket, a bundle packet per the
 * getter descriptor; get casts its receiver, so any other receiver type throws ClassCastException.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundEntityHitboxPacket

import kotlin.jvm.internal.PropertyReference1Impl

internal object EntityHitboxWrappedPacketProperty : PropertyReference1Impl(ClientboundEntityHitboxPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0) {
    public override fun `get`(receiver: Any?): Any? {
        return (receiver as ClientboundEntityHitboxPacket).wrappedPacket
    }
}
