/*
 * Rewrites item and entity data left by ItemsAdder and Oraxen into Nexo's own keys. ItemsAdder
 * items have their id moved from the custom-data component into the Bukkit persistent values. If
 * anything in that path throws, the Bukkit meta is used instead. Oraxen items and item displays
 * have every persistent key renamed from the oraxen prefix to nexo.
 */
package com.nexomc.nexo.nms.v1_21_R1

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.nms.IPluginConverter
import com.nexomc.nexo.nms.v1_21_R1.ItemUtils.Companion.toCraftStack
import com.nexomc.nexo.utils.ItemUtils.editPersistentDataContainer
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
            // The return inside the inline runCatching leaves the whole method, so the item stays
            // unchanged.
            val itemStack = itemStack.toCraftStack().handle ?: return
            val originalCustomData = (itemStack.get(DataComponents.CUSTOM_DATA) as? CustomData?) ?: return
            val customDataClone = originalCustomData.copyTag() ?: return
            val iaCompoundTag = customDataClone.getCompound("itemsadder")
            // An empty id marks a stack that is not an ItemsAdder item, and it is left alone.
            val iaId = iaCompoundTag.getString("id").takeIf { it.isNotEmpty() } ?: return

            // Example: {itemsadder:{id:"ruby"}} becomes {PublicBukkitValues:{"nexo:id":"ruby"}}.
            // The compound is put back because getCompound may hand back a detached new compound.
            customDataClone.remove("itemsadder")
            val persistentBukkitValues = customDataClone.getCompound("PublicBukkitValues")
            persistentBukkitValues.putString("nexo:id", iaId)
            customDataClone.put("PublicBukkitValues", persistentBukkitValues)

            itemStack.set(DataComponents.CUSTOM_DATA, CustomData.of(customDataClone))
        }.onFailure {
            if (Settings.DEBUG.toBool()) it.printStackTrace()
            // Example: namespace "gems" and id "ruby" give the key "gems:ruby". A renamed id from
            // changedItemIds wins, otherwise "ruby" is used.
            val itemId = (CraftItemStack.asNMSCopy(itemStack).components.get(DataComponents.CUSTOM_DATA) as? CustomData)
                ?.copyTag()?.getCompound("itemsadder")?.run {
                    val id = getString("id")
                    NexoPlugin.instance().converter().itemsadderConverter.changedItemIds[getString("namespace") + ":" + id] ?: id
                } ?: return

            itemStack.editMeta {
                it.persistentDataContainer.set(NexoItems.ITEM_ID, PersistentDataType.STRING, itemId)
                // Clears any custom display name.
                it.displayName(null)
            }
        }
    }

    override fun convertOraxen(itemStack: ItemStack) = editPersistentDataContainer(itemStack) {
        (it as CraftPersistentDataContainer).apply {
            // The tags are cloned before clear(), so their entries survive. Every occurrence of
            // "oraxen:" in a key is replaced. If two keys collide after renaming, mapKeys keeps
            // the later one.
            val tags = tagsCloned.mapKeys {
                it.key.replace("oraxen:", "nexo:")
            }
            clear()
            putAll(tags)
        }
    }

    override fun convertOraxen(entity: Entity) {
        // Only ItemDisplay entities are converted.
        if (entity !is ItemDisplay) return
        (entity.persistentDataContainer as CraftPersistentDataContainer).apply {
            val tags = tagsCloned.mapKeys {
                it.key.replace("oraxen:", "nexo:")
            }
            clear()
            putAll(tags)
        }
    }
}
