/*
 * Provides a property reference to the metadata packet of a furniture base packet, typed as
 * ClientboundSetEntityDataPacket, for code that takes a KProperty1 to pull out that entity data
 * update.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import com.nexomc.nexo.nms.v1_21_R6.furniture.ClientboundFurnitureBasePacket
import kotlin.jvm.internal.PropertyReference1Impl

internal object FurnitureBaseMetadataPacketGetter : PropertyReference1Impl(ClientboundFurnitureBasePacket::class.java, "metadataPacket", "getMetadataPacket()Lnet/minecraft/network/protocol/game/ClientboundSetEntityDataPacket;", 0) {
    // Reads the property directly instead of going through reflection
    override fun get(receiver: Any?): Any? = (receiver as ClientboundFurnitureBasePacket).metadataPacket
}
