/*
 * Lists the two body kinds, MESSAGE and ITEM, as enum constants.
 */
package com.nexomc.nexo.dialog

enum class DialogBodyTypes {
    MESSAGE,
    ITEM,
    ;

}
