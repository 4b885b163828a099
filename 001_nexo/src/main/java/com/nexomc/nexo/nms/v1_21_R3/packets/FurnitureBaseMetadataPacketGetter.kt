/*
 * A property reference object for the metadataPacket of ClientboundFurnitureBasePacket, typed as
 * ClientboundSetEntityDataPacket; get casts its receiver, so passing any other object throws
 * ClassCastException.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.v1_21_R3.furniture.ClientboundFurnitureBasePacket
import kotlin.jvm.internal.PropertyReference1Impl

private object FurnitureBaseMetadataPacketGetter : PropertyReference1Impl(
    ClientboundFurnitureBasePacket::class.java, "metadataPacket", "getMetadataPacket()Lnet/minecraft/network/protocol/game/ClientboundSetEntityDataPacket;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ClientboundFurnitureBasePacket).metadataPacket
    }
}
