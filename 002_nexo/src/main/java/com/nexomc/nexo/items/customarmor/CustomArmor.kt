/*
 * Reads an item's CustomArmor config section into an armor set: a lowercase id, which also forms
 * the "nexo" asset key, and a map from each recognised layer to its texture key suffixed with
 * ".png". A missing, blank or unparseable id logs an error and yields null, while unknown layer
 * names are warned about and skipped.
 */
package com.nexomc.nexo.items.customarmor

import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.stringOrNull
import net.kyori.adventure.key.Key
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.EquipmentSlot

data class CustomArmor(val id: String, val layers: Map<CustomArmorLayer, Key>) {

    val assetId: Key = Key.key("nexo", id)

    /**
     * The first layer in map order that reports a slot decides; null when none does.
     */
    val inferredSlot: EquipmentSlot? get() = layers.keys.firstNotNullOfOrNull { it.slot }

    val inferredEntityKeys: List<Key> get() = layers.keys.flatMap { it.serverEntityKeys() }.distinct()

    companion object {

        const val SECTION = "CustomArmor"

        fun parse(section: ConfigurationSection?, itemId: String): CustomArmor? {
            section ?: return null

            // Lowercased first, so "Forest" becomes "forest"; a blank value counts as missing.
            val id = section.stringOrNull("id")?.lowercase()?.ifBlank { null }

            if (id == null) {
                Logs.logError("$itemId has a $SECTION-section without an id, it will not be treated as custom armor")
                Logs.logError("Set $SECTION.id to the name of the armor-set, for example $SECTION.id: forest", true)
                return null
            }
            if (!Key.parseableValue(id)) {
                Logs.logError("$itemId has an invalid $SECTION.id \"$id\", only a-z, 0-9, _ - . and / are allowed")
                return null
            }

            // Only direct children are read, and "id" is removed so it is never taken for a layer.
            val layers = section.getKeys(false)
                .minus("id")
                .mapNotNull { key ->
                    val layer = CustomArmorLayer.fromConfigKey(key)
                    if (layer == null) {
                        Logs.logWarn("$itemId defines unknown $SECTION-layer \"$key\", valid layers are: ${CustomArmorLayer.entries.joinToString { it.configKey }}")
                        return@mapNotNull null
                    }
                    // A layer whose texture is absent or empty is dropped without a warning.
                    val texture = section.key(key)?.takeIf { it.value().isNotEmpty() } ?: return@mapNotNull null
                    layer to KeyUtils.appendSuffix(texture, ".png")
                }
                .toMap()

            return CustomArmor(id, layers)
        }
    }
}
