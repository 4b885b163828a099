package com.nexomc.nexo.recipes

/**
 * The kind of a custom recipe, one per recipe file.
 */
enum class RecipeType {
    SHAPED, SHAPELESS, FURNACE, BLASTING, SMOKER, CAMPFIRE, STONECUTTING, SMITHING, TRANSMUTE, CRAFTER, BREWING, ANVIL
}
