/*
 * Enumerates four input kinds: TEXT, BOOL, NUMBER and SINGLE.
 */
package com.nexomc.nexo.dialog

enum class DialogInputTypes {
    TEXT,
    BOOL,
    NUMBER,
    SINGLE,
    ;

}
