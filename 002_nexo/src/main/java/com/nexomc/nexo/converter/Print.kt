package com.nexomc.nexo.converter

/**
 * One part of the purchase data that signs pack uploads. A marketplace fills it in for a bought copy; this one
 * holds none, so its part is empty.
 */
object Print {
    fun createTextPart(): Any = ""
}
