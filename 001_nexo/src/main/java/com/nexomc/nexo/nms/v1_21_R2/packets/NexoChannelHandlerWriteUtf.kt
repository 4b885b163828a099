/*
 * Function-reference object that can be passed wherever a two-argument writer of a buffer and a
 * nullable string is expected. Each call writes the string into that buffer and returns Unit.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import kotlin.jvm.internal.AdaptedFunctionReference
import net.minecraft.network.FriendlyByteBuf

// Reference to FriendlyByteBuf::writeUtf with its returned buffer discarded
internal object NexoChannelHandlerWriteUtf : AdaptedFunctionReference(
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
