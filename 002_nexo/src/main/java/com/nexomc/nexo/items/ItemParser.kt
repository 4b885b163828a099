package com.nexomc.nexo.items

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.items.customarmor.CustomArmor
import com.nexomc.nexo.utils.AdventureUtils
import com.nexomc.nexo.utils.deserialize
import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import io.papermc.paper.datacomponent.item.CustomModelData
import io.papermc.paper.datacomponent.item.Equippable
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.persistence.PersistentDataType

/**
 * Reads one item section, merged over its templates, into an [ItemBuilder]. Keys: `material`
 * (PAPER when missing or unknown), `itemname`, `customname` and `lore` in MiniMessage (the last two
 * white and upright unless they style themselves);
 * `Components.item_model`, `Components.custom_model_data` (a value or a list of values),
 * `Components.equippable` (`slot`, `asset_id`); `Pack.model`; `CustomArmor`. The item id (the section's name)
 * goes into the item's persistent data under [NexoItems.ITEM_ID] unless `inject_id` is false.
 */
class ItemParser(section: ConfigurationSection) {
    private val section = ItemTemplate.mergeWithTemplates(section)
    private val itemId = section.name

    fun buildItem(): ItemBuilder {
        val material = section.stringOrNull("material")?.let { name ->
            Material.matchMaterial(name) ?: null.also { Logs.logWarn("Item $itemId has an unknown material $name, using PAPER") }
        } ?: Material.PAPER
        val builder = ItemBuilder(material)

        section.stringOrNull("itemname")?.let { builder.itemName(it.deserialize()) }
        section.stringOrNull("customname")?.let { builder.customName(AdventureUtils.setDefaultStyle(it.deserialize())) }
        section.getStringList("lore").takeIf { it.isNotEmpty() }?.let { lines -> builder.lore(lines.map { AdventureUtils.setDefaultStyle(it.deserialize()) }) }

        section.section("Components")?.let { components ->
            components.key("item_model")?.let(builder::setItemModel)
            customModelData(components.get("custom_model_data"))?.let(builder::setCustomModelData)
            components.section("equippable")?.let { builder.equippable = equippable(it) }
        }
        builder.nexoMeta = NexoMeta(model = section.key("Pack.model"), customArmor = CustomArmor.parse(section.section(CustomArmor.SECTION), itemId))

        if (section.getBoolean("inject_id", true)) builder.customTag(NexoItems.ITEM_ID, PersistentDataType.STRING, itemId)
        return builder
    }

    /** Null when [value] is missing or holds no valid entry; invalid entries are logged and skipped. */
    private fun customModelData(value: Any?): CustomModelData? {
        val values = (value as? List<*> ?: listOfNotNull(value)).mapNotNull { entry ->
            CustomModelDataValue.parse(entry) ?: null.also { Logs.logWarn("Item $itemId has an invalid custom_model_data value $entry") }
        }
        if (values.isEmpty()) return null
        return values.fold(CustomModelData.customModelData()) { data, entry -> entry.appendTo(data) }.build()
    }

    private fun equippable(section: ConfigurationSection): Equippable? {
        val slot = section.stringOrNull("slot")?.uppercase()?.let { name -> EquipmentSlot.entries.firstOrNull { it.name == name } }
            ?: return null.also { Logs.logWarn("Item $itemId has no valid Components.equippable.slot") }
        return Equippable.equippable(slot).apply { section.key("asset_id")?.let(::assetId) }.build()
    }
}
