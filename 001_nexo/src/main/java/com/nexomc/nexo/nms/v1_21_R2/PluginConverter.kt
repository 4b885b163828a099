/*
 * Migrates items and display entities tagged by other plugins to Nexo keys. `convertItemsAdder`
 * moves the ItemsAdder id from the `itemsadder` custom-data compound into `PublicBukkitValues` as
 * `nexo:id` on the server stack. If that throws, it falls back to the ItemsAdder converter's
 * renamed-id map and writes the id through the persistent data container. Both Oraxen variants
 * rename persistent keys: they clone the tags, replace `oraxen:` with `nexo:`, clear the container
 * and put everything back.
 */
package com.nexomc.nexo.nms.v1_21_R2

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.nms.IPluginConverter

import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.component.CustomData

import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

class PluginConverter : IPluginConverter {
    override fun convertItemsAdder(itemStack: ItemStack) {
        runCatching {
            // `runCatching` is inline, so these returns leave `convertItemsAdder` entirely and
            // skip the display-name reset below. That happens, for example, when the item has no
            // ItemsAdder id.
            val nmsItem = ItemUtils.toCraftStack(itemStack).handle ?: return
            val customDataCopy = nmsItem.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return
            val itemId = customDataCopy.getCompound("itemsadder").getString("id").takeIf { it.isNotEmpty() } ?: return
            customDataCopy.remove("itemsadder")
            val compound = customDataCopy.getCompound("PublicBukkitValues").apply {
                putString("nexo:id", itemId)
            }
            customDataCopy.put("PublicBukkitValues", compound)
            nmsItem.set(DataComponents.CUSTOM_DATA, CustomData.of(customDataCopy))
        }.onFailure {
            if (Settings.DEBUG.toBool()) it.printStackTrace()
            // The fallback reads a fresh server copy of the stack; a return here also skips the
            // display-name reset.
            val customDataCopy = CraftItemStack.asNMSCopy(itemStack).components.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return
            val ia = customDataCopy.getCompound("itemsadder")
            val namespace = ia.getString("namespace")
            val id = ia.getString("id")
            // The namespace "foo" and id "bar" look up "foo:bar" and use "bar" when no renamed id
            // is mapped.
            val itemId = NexoPlugin.instance().converter().itemsadderConverter.changedItemIds["$namespace:$id"] ?: id

            com.nexomc.nexo.utils.ItemUtils.editPersistentDataContainer(itemStack) { pdc -> pdc.set(NexoItems.ITEM_ID, PersistentDataType.STRING, itemId) }
        }

        // The display name is cleared only when neither branch returned early.
        itemStack.editMeta { it.displayName(null) }
    }

    override fun convertOraxen(itemStack: ItemStack) {
        com.nexomc.nexo.utils.ItemUtils.editPersistentDataContainer(itemStack) { pdc ->
            (pdc as CraftPersistentDataContainer).run {
                // Every occurrence of `oraxen:` in a key is replaced. If two keys map to the same
                // new key, the one associated later wins.
                val tags = tagsCloned.entries.associate { (key, tag) ->  key.replace("oraxen:", "nexo:") to tag }
                clear()
                putAll(tags)
            }
        }
    }

    override fun convertOraxen(entity: Entity) {
        // Entities other than item displays are left unchanged.
        if (entity !is ItemDisplay) return
        (entity.persistentDataContainer as CraftPersistentDataContainer).run {
            val tags = tagsCloned.entries.associate { (key, tag) ->  key.replace("oraxen:", "nexo:") to tag }
            clear()
            putAll(tags)
        }
    }
}
