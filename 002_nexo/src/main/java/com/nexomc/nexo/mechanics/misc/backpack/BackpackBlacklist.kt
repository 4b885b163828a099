/*
 * Holds a backpack's blacklist of Nexo item ids, materials and material tags, read from a
 * configuration section. An item is blacklisted if any one of the three lists matches it.
 */
package com.nexomc.nexo.mechanics.misc.backpack

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.utils.enumListOrSingle
import com.nexomc.nexo.utils.namespacedKeyListOrSingle
import com.nexomc.nexo.utils.stringListOrSingle
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.Tag
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ItemStack

data class BackpackBlacklist(
    val nexoItems: List<String> = emptyList(),
    val materials: List<Material> = emptyList(),
    val tags: List<Tag<Material>> = emptyList()
) {

    constructor(section: ConfigurationSection) : this(
        section.stringListOrSingle("nexo_item"),
        section.enumListOrSingle("material", Material::class.java),
        section.namespacedKeyListOrSingle("tag").mapNotNull { Bukkit.getTag("items", it, Material::class.java) }
    )

    fun contains(item: ItemStack): Boolean {
        return item.type in materials || NexoItems.idFromItem(item) in nexoItems || tags.any { it.isTagged(item.type) }
    }
}
