/*
 * Exposes the wrappedPacket property of a ClientboundRemoveBarrierHitboxPacket through the index
 * operator, written NexoChannelHandler23[packet].
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundRemoveBarrierHitboxPacket

internal object NexoChannelHandler23 {
    operator fun get(receiver: ClientboundRemoveBarrierHitboxPacket) = receiver.wrappedPacket
}
