package com.nexomc.nexo.mechanics.breakable

/**
 * One part of the purchase data that signs pack uploads. A marketplace fills it in for a bought copy; this one
 * holds none, so its part is empty.
 */
object N {
    fun createTextPart(): Any = ""
}
