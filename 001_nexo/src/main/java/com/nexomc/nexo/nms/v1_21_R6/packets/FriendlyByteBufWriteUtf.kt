/*
 * Wraps FriendlyByteBuf.writeUtf as a two-argument function reference, so code can pass the buffer
 * and the string to a generic Function2 instead of calling the method itself.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import kotlin.jvm.internal.AdaptedFunctionReference
import net.minecraft.network.FriendlyByteBuf

internal object FriendlyByteBufWriteUtf : AdaptedFunctionReference(2, FriendlyByteBuf::class.java, "writeUtf", "writeUtf(Ljava/lang/String;)Lnet/minecraft/network/FriendlyByteBuf;", 8), Function2<FriendlyByteBuf, String?, Any?> {
    /**
     * Discards the buffer that writeUtf returns, so callers get Unit.
     */
    override fun invoke(buf: FriendlyByteBuf, value: String?) {
        buf.writeUtf(value)
    }
}
