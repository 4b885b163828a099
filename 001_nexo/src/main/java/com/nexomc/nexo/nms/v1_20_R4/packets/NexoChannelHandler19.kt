/*
 * Unwraps a ClientboundFurnitureBasePacket to its metadata packet; a receiver of any other type
 * fails the cast and throws.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import com.nexomc.nexo.nms.v1_20_R4.furniture.ClientboundFurnitureBasePacket

object NexoChannelHandler19 {

    fun get(receiver: Any?): Any? {
        return (receiver as ClientboundFurnitureBasePacket).metadataPacket
    }
}
