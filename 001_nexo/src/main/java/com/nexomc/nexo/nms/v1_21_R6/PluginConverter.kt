/*
 * Converts items and item-display entities that carry ItemsAdder or Oraxen identifiers so that
 * they carry Nexo identifiers instead. For ItemsAdder items, the main path edits the server-side
 * custom-data component directly. If anything throws, a fallback reads a copy of the item and
 * writes the id through the persistent data container. Oraxen conversion rewrites the keys of the
 * persistent data container in place.
 */
package com.nexomc.nexo.nms.v1_21_R6

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.nms.IPluginConverter
import kotlin.jvm.optionals.getOrNull
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

class PluginConverter : IPluginConverter {
    override fun convertItemsAdder(itemStack: ItemStack) {
        try {
            // A return here leaves the whole function, so the display name reset at the end is
            // skipped as well.
            val nmsItem = ItemUtils.toCraftStack(itemStack).handle ?: return
            // copyTag gives a detached copy, so edits only take effect once the set call below stores it back
            // as a new CustomData.
            val customDataCopy = nmsItem.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA)?.copyTag() ?: return
            val iaData = customDataCopy.getCompound("itemsadder").getOrNull() ?: return
            // An empty Optional or an empty id becomes null and ends the conversion with the item
            // unchanged.
            val itemId = iaData.getString("id").takeIf { !it.isEmpty }?.getOrNull() ?: return

            customDataCopy.remove("itemsadder")
            // A missing compound yields a fresh tag that is not attached until the put below.
            val publicValues = customDataCopy.getCompound("PublicBukkitValues").orElse(net.minecraft.nbt.CompoundTag())

            publicValues.putString("nexo:id", itemId)
            customDataCopy.put("PublicBukkitValues", publicValues)

            nmsItem.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(customDataCopy))
        } catch (ex: Throwable) {
            // Catching Throwable also covers linkage errors raised by server-internal calls, not
            // only exceptions.
            if (Settings.DEBUG.toBool()) ex.printStackTrace()

            // Fallback: read the ItemsAdder data from a copy and write the id through the PDC
            val customDataCopy = org.bukkit.craftbukkit.inventory.CraftItemStack.asNMSCopy(itemStack).components
                .get(net.minecraft.core.component.DataComponents.CUSTOM_DATA)?.copyTag() ?: return
            val iaData = customDataCopy.getCompound("itemsadder").getOrNull() ?: return
            val namespace = iaData.getString("namespace").getOrNull() ?: return
            val id = iaData.getString("id").getOrNull() ?: return
            // For namespace "foo" and id "bar", the key "foo:bar" is looked up in the changed ids,
            // and the bare "bar" is used when there is no entry; the main path above does no such
            // lookup.
            val itemId = NexoPlugin.instance().converter().itemsadderConverter.changedItemIds["$namespace:$id"] ?: id

            com.nexomc.nexo.utils.ItemUtils.editPersistentDataContainer(itemStack) { it.set(NexoItems.ITEM_ID, PersistentDataType.STRING, itemId) }
        }
        // This runs after either path completes, dropping any custom name.
        itemStack.editMeta { it.displayName(null) }
    }

    override fun convertOraxen(itemStack: ItemStack) {
        itemStack.editPersistentDataContainer {
            val pdc = it as org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer
            // The replace call rewrites every occurrence, so "oraxen:id" becomes "nexo:id", and
            // keys that collide after renaming keep the last value.
            val tags = pdc.tagsCloned.entries.associate {
                it.key.replace("oraxen:", "nexo:") to it.value
            }
            // Clearing before putAll makes sure that no old "oraxen:" keys remain alongside the
            // renamed ones.
            pdc.clear()
            pdc.putAll(tags)
        }
    }

    override fun convertOraxen(entity: Entity) {
        // Entities of any other type are left untouched.
        if (entity !is ItemDisplay) return
        val pdc = entity.persistentDataContainer as org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer
        val tags = pdc.tagsCloned.entries.associate {
            it.key.replace("oraxen:", "nexo:") to it.value
        }
        pdc.clear()
        pdc.putAll(tags)
    }
}
