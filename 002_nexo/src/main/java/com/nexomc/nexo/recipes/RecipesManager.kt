/*
 * Keeps the server's custom recipes in step with the recipe files. Once registerListeners has
 * registered this object, load runs on every NexoItemsLoadedEvent. It first removes each key it
 * holds from the server, resets brewing recipes and clears its map. Then one loader per section of
 * each existing file registers a recipe, and RecipeLoader.loadRecipe adds it to the map here. The
 * anvil and smithing listeners read that map through the filtered views.
 */
package com.nexomc.nexo.recipes

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.recipes.listeners.AnvilRecipeEvents
import com.nexomc.nexo.recipes.listeners.SmithingRecipeEvents
import com.nexomc.nexo.recipes.loaders.AnvilLoader
import com.nexomc.nexo.recipes.loaders.BlastingLoader
import com.nexomc.nexo.recipes.loaders.BrewingLoader
import com.nexomc.nexo.recipes.loaders.CampfireLoader
import com.nexomc.nexo.recipes.loaders.CrafterLoader
import com.nexomc.nexo.recipes.loaders.FurnaceLoader
import com.nexomc.nexo.recipes.loaders.RecipeLoader
import com.nexomc.nexo.recipes.loaders.ShapedLoader
import com.nexomc.nexo.recipes.loaders.ShapelessLoader
import com.nexomc.nexo.recipes.loaders.SmithingLoader
import com.nexomc.nexo.recipes.loaders.SmokingLoader
import com.nexomc.nexo.recipes.loaders.StonecuttingLoader
import com.nexomc.nexo.recipes.loaders.TransmuteLoader
import com.nexomc.nexo.utils.NexoYaml
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import java.io.File

/**
 * Keeps the custom recipes read from `recipes/<type>.yml`, one top-level section per recipe. They are
 * read again each time the items are loaded, since recipes name items.
 */
object RecipesManager : Listener {
    /**
     * A linked map, so files are read in this fixed order. Each key is a file name without .yml,
     * and each value builds the loader for one section.
     */
    private val LOADERS = linkedMapOf<String, (ConfigurationSection) -> RecipeLoader>(
        "shaped" to ::ShapedLoader, "shapeless" to ::ShapelessLoader, "furnace" to ::FurnaceLoader,
        "blasting" to ::BlastingLoader, "smoking" to ::SmokingLoader, "campfire" to ::CampfireLoader,
        "stonecutting" to ::StonecuttingLoader, "smithing" to ::SmithingLoader, "transmute" to ::TransmuteLoader,
        "crafter" to ::CrafterLoader, "brewing" to ::BrewingLoader, "anvil" to ::AnvilLoader,
    )
    /**
     * A later recipe with the same key replaces the earlier one. Insertion order is kept, and the
     * anvil listener relies on it to pick the first matching recipe.
     */
    private val recipes = LinkedHashMap<NamespacedKey, CustomRecipe>()

    /**
     * A new filtered list is built on every read, so each access scans all kept recipes.
     */
    val smithingRecipes: Iterable<CustomSmithingRecipe> get() = recipes.values.filterIsInstance<CustomSmithingRecipe>()
    val anvilRecipes: Iterable<CustomAnvilRecipe> get() = recipes.values.filterIsInstance<CustomAnvilRecipe>()

    fun registerRecipe(recipe: CustomRecipe) {
        // This only records the recipe here; adding it to the server is the caller's job, as
        // RecipeLoader.loadRecipe does.
        recipes[recipe.namespacedKey] = recipe
    }

    fun getRecipe(key: NamespacedKey): CustomRecipe? = recipes[key]

    fun registerListeners() {
        Bukkit.getPluginManager().registerEvents(this, NexoPlugin.instance())
        Bukkit.getPluginManager().registerEvents(SmithingRecipeEvents(), NexoPlugin.instance())
        Bukkit.getPluginManager().registerEvents(AnvilRecipeEvents, NexoPlugin.instance())
    }

    @EventHandler
    fun NexoItemsLoadedEvent.onItemsLoaded() = load()

    /** Removes the recipes loaded before from the server, then reads and registers every recipe file. */
    fun load() {
        val recipeUtils = NMSHandlers.handler().recipeUtils()
        // This must run before clear(), because the map is the only record of which keys were
        // added on the last load.
        recipes.keys.forEach(recipeUtils::removeRecipe)
        recipeUtils.resetBrewingRecipes()
        recipes.clear()

        val folder = File(NexoPlugin.instance().dataFolder, "recipes")
        // A type with no file is skipped silently.
        LOADERS.forEach { (type, loader) ->
            val file = File(folder, "$type.yml").takeIf(File::isFile) ?: return@forEach
            // Each section runs in its own runCatching, so a broken recipe logs an error and the
            // rest of the file still loads.
            NexoYaml.loadConfiguration(file).childSections().values.forEach { section ->
                runCatching { loader(section).registerRecipe() }
                    .onFailure { Logs.logError("Failed to load recipe ${section.name} of $type.yml: ${it.message}") }
            }
        }
        // This is called once after every file is read, so the sync covers all of this load's
        // changes.
        recipeUtils.syncRecipes()
        // The count is the map size, so duplicate keys count once.
        Logs.logSuccess("Loaded ${recipes.size} recipes")
    }
}
