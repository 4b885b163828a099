package com.nexomc.nexo.mechanics.storage

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.WorldScopedMap
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay
import org.bukkit.inventory.ItemStack

/** The `storage` of a furniture: `type` STORAGE keeps items in the furniture, SHULKER keeps them in its item. */
class StorageMechanic(section: ConfigurationSection) {
    val type: StorageType = StorageType.entries.firstOrNull { it.name.equals(section.getString("type"), true) } ?: StorageType.STORAGE
    val isStorage get() = type == StorageType.STORAGE
    val isShulker get() = type == StorageType.SHULKER

    /** Drops what the furniture holds at its place and empties it. */
    fun dropStorageContent(mechanic: FurnitureMechanic, baseEntity: ItemDisplay) {
        val items = contents.remove(baseEntity) ?: return
        items.forEach { baseEntity.world.dropItemNaturally(baseEntity.location, it) }
    }

    enum class StorageType { STORAGE, PERSONAL, ENDERCHEST, DISPOSAL, SHULKER }

    companion object {
        /** The items each placed furniture holds. */
        val contents = WorldScopedMap<MutableList<ItemStack>>()
    }
}
