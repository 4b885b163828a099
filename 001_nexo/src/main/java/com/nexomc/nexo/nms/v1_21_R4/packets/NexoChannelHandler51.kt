/*
 * Writes a string into a FriendlyByteBuf as length-prefixed UTF-8, called as
 * NexoChannelHandler51(buf, value).
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import net.minecraft.network.FriendlyByteBuf

internal object NexoChannelHandler51 {
    operator fun invoke(buf: FriendlyByteBuf, value: String) {
        buf.writeUtf(value)
    }
}
