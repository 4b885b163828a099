/*
 * Kotlin property reference to a furniture base packet's metadataPacket, an entity data packet per
 * the getter descriptor; get casts the receiver, so other types throw ClassCastException.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundFurnitureBasePacket

import kotlin.jvm.internal.PropertyReference1Impl

internal object MetadataPacketProperty : PropertyReference1Impl(ClientboundFurnitureBasePacket::class.java, "metadataPacket", "getMetadataPacket()Lnet/minecraft/network/protocol/game/ClientboundSetEntityDataPacket;", 0) {
    public override fun `get`(receiver: Any?): Any? {
        return (receiver as ClientboundFurnitureBasePacket).metadataPacket
    }
}
