/*
 * Writes a string into a FriendlyByteBuf through writeUtf, wherever a (buffer, string) callback is
 * expected.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import net.minecraft.network.FriendlyByteBuf

object NexoChannelHandler4_1 : (FriendlyByteBuf, String) -> Unit {

    override fun invoke(buf: FriendlyByteBuf, value: String) {
        buf.writeUtf(value)
    }
}
