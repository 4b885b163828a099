/*
 * Collects an item's settings through chained setters that each return this same builder, and
 * turns them into a new ItemStack on every build call. Data components are set directly on the
 * stack for each field that is not null. Persistent-data tags are kept as writers and run together
 * in one editMeta pass at the end. The clone method gives the copy its own tag map but the same
 * component values.
 */
package com.nexomc.nexo.items

import io.papermc.paper.datacomponent.DataComponentTypes
import io.papermc.paper.datacomponent.item.CustomModelData
import io.papermc.paper.datacomponent.item.Equippable
import io.papermc.paper.datacomponent.item.ItemLore
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataType

/**
 * The recipe of an item: each [build] makes a fresh [ItemStack] of [type] with the components and
 * persistent-data tags set here.
 */
class ItemBuilder(val type: Material) {
    var itemModel: Key? = null
        private set
    var equippable: Equippable? = null
    var nexoMeta: NexoMeta = NexoMeta()
    private var customModelData: CustomModelData? = null
    private var itemName: Component? = null
    private var customName: Component? = null
    private var lore: List<Component>? = null
    /** Writers of the persistent-data tags by key, so a tag of any type can be set or removed. */
    private val customTags = LinkedHashMap<NamespacedKey, (PersistentDataContainer) -> Unit>()

    fun setItemModel(key: Key?): ItemBuilder = apply { itemModel = key }

    fun setCustomModelData(data: CustomModelData?): ItemBuilder = apply { customModelData = data }

    fun itemName(name: Component?): ItemBuilder = apply { itemName = name }

    fun customName(name: Component?): ItemBuilder = apply { customName = name }

    fun lore(lines: List<Component>?): ItemBuilder = apply { lore = lines }

    /**
     * The value is captured now and written at each build. A second call with the same key
     * replaces the earlier writer, so the last value wins.
     */
    fun <P : Any, C : Any> customTag(key: NamespacedKey, type: PersistentDataType<P, C>, value: C): ItemBuilder =
        apply { customTags[key] = { it.set(key, type, value) } }

    /**
     * This only drops a tag queued through customTag. Stacks that were already built keep it.
     */
    fun removeCustomTag(key: NamespacedKey): ItemBuilder = apply { customTags.remove(key) }

    /** A copy that can be changed without touching this builder. */
    fun clone(): ItemBuilder = ItemBuilder(type).also { copy ->
        copy.itemModel = itemModel
        copy.equippable = equippable
        copy.nexoMeta = nexoMeta
        copy.customModelData = customModelData
        copy.itemName = itemName
        copy.customName = customName
        copy.lore = lore
        // The copy's own map means tags added to or removed from it leave this builder's tags
        // unchanged.
        copy.customTags.putAll(customTags)
    }

    /**
     * A null field is skipped, so that component is left as the new stack has it.
     */
    fun build(): ItemStack = ItemStack.of(type).apply {
        itemModel?.let { setData(DataComponentTypes.ITEM_MODEL, it) }
        customModelData?.let { setData(DataComponentTypes.CUSTOM_MODEL_DATA, it) }
        itemName?.let { setData(DataComponentTypes.ITEM_NAME, it) }
        customName?.let { setData(DataComponentTypes.CUSTOM_NAME, it) }
        lore?.let { setData(DataComponentTypes.LORE, ItemLore.lore(it)) }
        equippable?.let { setData(DataComponentTypes.EQUIPPABLE, it) }
        // Writers run in the order their keys were first added, because LinkedHashMap keeps that
        // order even when a key's writer is replaced.
        if (customTags.isNotEmpty()) editMeta { meta -> customTags.values.forEach { it(meta.persistentDataContainer) } }
    }
}
