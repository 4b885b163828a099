@file:JvmName("PlayerUtilsKt")

package com.nexomc.nexo.utils

import org.bukkit.entity.Player

inline fun Player.withOp(block: () -> Unit) {
    val originalOp = isOp
    isOp = true

    // Exceptions from block are dropped so the original op state gets restored.
    runCatching {
        block()
    }

    isOp = originalOp
}
