package com.nexomc.nexo.items

import com.nexomc.nexo.utils.key
import net.kyori.adventure.key.Key
import org.bukkit.configuration.ConfigurationSection
import team.unnamed.creative.item.Item
import team.unnamed.creative.item.ItemModel
import team.unnamed.creative.metadata.pack.PackFormat

/**
 * An item definition at [key] for a pack of [packFormat], read from [section]: its `model` is the
 * model it points at (the definition's own key when absent).
 */
class ItemModelBuilder(val key: Key, section: ConfigurationSection, val packFormat: PackFormat) {
    val item: Item = Item.item(key, ItemModel.reference(section.key("model") ?: key))
}
