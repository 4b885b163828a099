package com.nexomc.nexo.utils

import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataType

object ItemUtils {
    /** Set to true on an item that vanilla recipes may still take as input. */
    val VANILLA_RECIPES_KEY = NamespacedKey("nexo", "allow_in_vanilla_recipes")

    fun isAllowedInVanillaRecipes(itemStack: ItemStack): Boolean =
        itemStack.itemMeta?.persistentDataContainer?.get(VANILLA_RECIPES_KEY, PersistentDataType.BOOLEAN) == true

    /** Edits the item's persistent data through its meta; air, having no meta, is left as it is. */
    fun editPersistentDataContainer(itemStack: ItemStack, block: (PersistentDataContainer) -> Unit) {
        itemStack.editMeta { block(it.persistentDataContainer) }
    }
}
