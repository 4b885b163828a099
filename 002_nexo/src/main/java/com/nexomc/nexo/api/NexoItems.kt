package com.nexomc.nexo.api

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent
import com.nexomc.nexo.items.ItemBuilder
import com.nexomc.nexo.items.ItemParser
import com.nexomc.nexo.items.ItemTemplate
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.utils.NexoYaml
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.Plugin
import java.io.File

object NexoItems {
    /** Where an item keeps its id in its persistent data. */
    @JvmField
    val ITEM_ID = NamespacedKey("nexo", "id")

    private var items: Map<String, ItemBuilder> = emptyMap()
    private val externalItems = mutableMapOf<Plugin, MutableMap<String, ItemBuilder>>()

    /**
     * Reads every YAML file under `items/` in the data folder: each top-level section is an item
     * keyed by its id, except the templates; its `Mechanics` section goes to the registered
     * factories. Replaces the items loaded before, then fires [NexoItemsLoadedEvent].
     */
    fun loadItems() {
        val configs = File(NexoPlugin.instance().dataFolder, "items").walkTopDown()
            .filter { it.isFile && it.extension == "yml" }.sorted().map(NexoYaml::loadConfiguration).toList()
        ItemTemplate.registerTemplates(configs)
        items = configs.flatMap { it.childSections().values }.filterNot { ItemTemplate.isTemplate(it.name) }
            .mapNotNull { section ->
                runCatching { section.name to ItemParser(section).buildItem().also { MechanicsManager.parseMechanics(ItemTemplate.mergeWithTemplates(section)) } }
                    .onFailure { Logs.logError("Failed to load item ${section.name}: ${it.message}") }.getOrNull()
            }.toMap(LinkedHashMap())
        Logs.logSuccess("Loaded ${items.size} items")
        NexoItemsLoadedEvent().callEvent()
    }

    /** Adds an item of another plug-in, kept until that plug-in is disabled. */
    fun registerExternalItem(plugin: Plugin, id: String, builder: ItemBuilder) {
        externalItems.getOrPut(plugin) { mutableMapOf() }[id] = builder
    }

    fun unregisterExternalItems(plugin: Plugin) {
        externalItems.remove(plugin)
    }

    /** Every item by id: the configured ones, then those of other plug-ins. */
    fun entries(): Map<String, ItemBuilder> = items + externalItems.values.flatMap { it.toList() }

    /** The builder of the item with that id; null for an unknown id. */
    fun itemFromId(id: String?): ItemBuilder? = id?.let { items[it] ?: externalItems.values.firstNotNullOfOrNull { external -> external[it] } }

    /** The id an item carries in its persistent data, or null. */
    fun idFromItem(item: ItemStack?): String? = item?.itemMeta?.persistentDataContainer?.get(ITEM_ID, PersistentDataType.STRING)

    /** Whether the item carries the id of a known item. */
    fun exists(item: ItemStack?): Boolean = itemFromId(idFromItem(item)) != null
}
