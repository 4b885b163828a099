/*
 * Exposes the wrappedPacket property of a ClientboundEntityHitboxPacket through the index
 * operator, written NexoChannelHandler21[packet].
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundEntityHitboxPacket

internal object NexoChannelHandler21 {
    operator fun get(receiver: ClientboundEntityHitboxPacket) = receiver.wrappedPacket
}
