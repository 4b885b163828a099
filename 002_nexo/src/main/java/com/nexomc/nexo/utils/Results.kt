package com.nexomc.nexo.utils

import com.nexomc.nexo.configs.Settings

/**
 * Prints the stack trace of a failure; with [debugOnly], only while Settings.DEBUG is on.
 * Returns this result.
 */
fun <T> Result<T>.printOnFailure(debugOnly: Boolean = false): Result<T> = onFailure {
    if (!debugOnly || Settings.DEBUG.toBool()) it.printStackTrace()
}
