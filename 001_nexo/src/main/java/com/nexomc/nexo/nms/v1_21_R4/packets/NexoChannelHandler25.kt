/*
 * Exposes the wrappedPacket property of a ClientboundRemoveFurnitureLightsPacket through the index
 * operator, written NexoChannelHandler25[packet].
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundRemoveFurnitureLightsPacket

internal object NexoChannelHandler25 {
    operator fun get(receiver: ClientboundRemoveFurnitureLightsPacket) = receiver.wrappedPacket
}
