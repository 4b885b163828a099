/*
 * Property reference that extracts the wrapped bundle from a send-barrier-hitbox packet, for code
 * written against KProperty1 rather than the concrete packet class.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundSendBarrierHitboxPacket
import kotlin.jvm.internal.PropertyReference1Impl

internal object SendBarrierHitboxWrappedPacketGetter : PropertyReference1Impl(ClientboundSendBarrierHitboxPacket::class.java, "wrappedPacket", "getWrappedPacket()Lnet/minecraft/network/protocol/game/ClientboundBundlePacket;", 0) {
    /**
     * Direct property read after a cast; other receiver types throw.
     */
    override fun get(receiver: Any?): Any? = (receiver as ClientboundSendBarrierHitboxPacket).wrappedPacket
}
