/*
 * A two-argument function reference to FriendlyByteBuf.writeUtf(String): invoke writes the string
 * into the given buffer and returns nothing, although the declared function type allows any
 * result.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import kotlin.jvm.internal.AdaptedFunctionReference
import net.minecraft.network.FriendlyByteBuf

private object FriendlyByteBufWriteUtf : AdaptedFunctionReference(
    2,
    FriendlyByteBuf::class.java,
    "writeUtf",
    "writeUtf(Ljava/lang/String;)Lnet/minecraft/network/FriendlyByteBuf;",
    8
), (FriendlyByteBuf, String?) -> Any? {
    override fun invoke(buf: FriendlyByteBuf, value: String?) {
        buf.writeUtf(value)
    }
}
