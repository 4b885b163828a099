@file:JvmName("PlayerUtilsKt")

package com.nexomc.nexo.utils

import org.bukkit.entity.Player

inline fun Player.withOp(block: () -> Unit) {
    val originalOp = isOp
    isOp = true

    // Exceptions from block are dropped, and the original op state is restored however block
    // exits, a return out of the caller included.
    try {
        runCatching {
            block()
        }
    } finally {
        isOp = originalOp
    }
}
