package com.nexomc.nexo.converter

/**
 * The purchase data a marketplace fills in for a bought copy: which marketplace sold it ([p], [mc]) and the part
 * that signs pack uploads. This copy holds none, so every part is empty.
 */
class Print {
    val p: String = ""
    val mc: String = ""

    companion object {
        fun createTextPart(): Any = ""
    }
}
