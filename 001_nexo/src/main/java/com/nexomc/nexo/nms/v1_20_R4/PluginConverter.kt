/*
 * Migrates data left by other item plugins into this plugin's format. For items tagged by
 * ItemsAdder, this plugin's item id is written into their persistent data. Oraxen items and item
 * display entities have every persistent data key rewritten from the oraxen namespace to nexo, in
 * place.
 */
package com.nexomc.nexo.nms.v1_20_R4

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.nms.IPluginConverter

import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.Tag

import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataType

class PluginConverter : IPluginConverter {
    override fun convertItemsAdder(itemStack: ItemStack) {
        // Reads from an internal copy of the stack, so this lookup never changes it. It returns
        // early when the stack carries no custom data component.
        val tag = CraftItemStack.asNMSCopy(itemStack).components.get(DataComponents.CUSTOM_DATA)
            ?.copyTag()?.getCompound("itemsadder") ?: return
        val namespace = tag.getString("namespace")
        val id = tag.getString("id")
        // Looks up a renamed id under namespace:id, such as key foo:bar, and falls back to the
        // bare id. An empty result stops the conversion.
        val newItemId =
            (NexoPlugin.instance().converter().itemsadderConverter.changedItemIds[namespace + ":" + id] ?: id)
                .takeIf { it.isNotEmpty() } ?: return

        itemStack.editMeta { meta: ItemMeta ->
            meta.persistentDataContainer.set(NexoItems.ITEM_ID, PersistentDataType.STRING, newItemId)
            // Any custom display name carried over is removed, not converted.
            meta.displayName(null)
        }
    }

    override fun convertOraxen(itemStack: ItemStack) {
        com.nexomc.nexo.utils.ItemUtils.editPersistentDataContainer(itemStack) { pdc: PersistentDataContainer ->
            val cpdc = pdc as CraftPersistentDataContainer
            // mapKeys builds a new map, so clearing the container below does not empty it. Every
            // occurrence of oraxen: in a key is replaced, and if two keys map to the same name,
            // the later entry wins.
            val newTags: Map<String, Tag> = cpdc.tagsCloned.mapKeys { (key): Map.Entry<String?, Tag?> ->
                key!!.replace(
                    "oraxen:", "nexo:"
                )
            }
            // Clearing first keeps the old oraxen-keyed entries from staying next to their renamed
            // copies.
            cpdc.clear()
            cpdc.putAll(newTags)
        }
    }

    override fun convertOraxen(entity: Entity) {
        // Only item display entities are converted; any other entity is left as it is.
        if (entity !is ItemDisplay) return
        // Unlike the item overload, the entity's container is edited directly, with no meta edit
        // to apply afterwards.
        val cpdc = entity.persistentDataContainer as CraftPersistentDataContainer
        val newTags: Map<String, Tag> = cpdc.tagsCloned.mapKeys { (key): Map.Entry<String?, Tag?> ->
            key!!.replace(
                "oraxen:", "nexo:"
            )
        }

        cpdc.clear()
        cpdc.putAll(newTags)
    }
}
