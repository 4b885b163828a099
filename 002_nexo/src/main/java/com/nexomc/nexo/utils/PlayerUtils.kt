/*
 * Declares an empty singleton object that holds no members or state.
 */
package com.nexomc.nexo.utils

object PlayerUtils {
}
