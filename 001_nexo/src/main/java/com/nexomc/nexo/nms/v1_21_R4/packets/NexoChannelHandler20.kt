/*
 * Exposes the metadataPacket property of a ClientboundFurnitureBasePacket through the index
 * operator, written NexoChannelHandler20[packet].
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundFurnitureBasePacket

internal object NexoChannelHandler20 {
    operator fun get(receiver: ClientboundFurnitureBasePacket) = receiver.metadataPacket
}
