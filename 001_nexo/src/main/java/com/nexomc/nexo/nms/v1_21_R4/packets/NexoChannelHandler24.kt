/*
 * Exposes the wrappedPacket property of a ClientboundSendFurnitureLightsPacket through the index
 * operator, written NexoChannelHandler24[packet].
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundSendFurnitureLightsPacket

internal object NexoChannelHandler24 {
    operator fun get(receiver: ClientboundSendFurnitureLightsPacket) = receiver.wrappedPacket
}
