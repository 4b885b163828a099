/*
 * Kotlin property-reference object for the metadataPacket of a ClientboundFurnitureBasePacket. Its
 * get casts the untyped receiver, so a receiver of any other type throws ClassCastException.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.v1_21_R2.furniture.ClientboundFurnitureBasePacket
import kotlin.jvm.internal.PropertyReference1Impl

internal object NexoChannelHandler20 : PropertyReference1Impl(
    ClientboundFurnitureBasePacket::class.java,
    "metadataPacket",
    "getMetadataPacket()Lnet/minecraft/network/protocol/game/ClientboundSetEntityDataPacket;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as ClientboundFurnitureBasePacket).metadataPacket
}
