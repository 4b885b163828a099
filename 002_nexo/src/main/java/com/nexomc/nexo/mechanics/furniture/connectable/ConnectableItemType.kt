/*
 * Lists the two connectable item kinds; ITEM_MODEL is the default.
 */
package com.nexomc.nexo.mechanics.furniture.connectable

enum class ConnectableItemType {
    ITEM_MODEL,
    ITEM;

    companion object {
        val defaultType = ITEM_MODEL
    }
}
