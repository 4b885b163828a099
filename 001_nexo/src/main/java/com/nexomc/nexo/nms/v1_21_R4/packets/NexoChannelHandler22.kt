/*
 * Exposes the wrappedPacket property of a ClientboundSendBarrierHitboxPacket through the index
 * operator, written NexoChannelHandler22[packet].
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.v1_21_R4.furniture.ClientboundSendBarrierHitboxPacket

internal object NexoChannelHandler22 {
    operator fun get(receiver: ClientboundSendBarrierHitboxPacket) = receiver.wrappedPacket
}
