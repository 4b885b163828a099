package com.nexomc.nexo.converter

/**
 * ItemsAdder items converted under another id: "namespace:id" to the Nexo id.
 */
object ItemsAdderConverter {
    val changedItemIds = mutableMapOf<String, String>()
}
