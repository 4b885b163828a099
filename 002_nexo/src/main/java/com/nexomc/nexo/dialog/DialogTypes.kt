/*
 * Enumerates five dialog kinds: CONFIRM, LIST, MULTI, NOTICE and LINK.
 */
package com.nexomc.nexo.dialog

enum class DialogTypes {
    CONFIRM,
    LIST,
    MULTI,
    NOTICE,
    LINK,
    ;

}
