/*
 * Builds one furniture mechanic per placement type declared under a furniture's placements
 * section. Each variant's config is the parent furniture section with the type's subsection
 * layered on top. The placement type chosen for an ItemDisplay is read back from its persistent
 * data.
 */
package com.nexomc.nexo.mechanics.furniture.placements

import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.NexoYaml
import com.nexomc.nexo.utils.getRootId
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.section
import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.ItemDisplay
import org.bukkit.persistence.PersistentDataType

class FurniturePlacement(parentSection: ConfigurationSection, placementsSection: ConfigurationSection, factory: MechanicFactory) {
    companion object {
        val PLACEMENT_KEY = NamespacedKey.fromString("nexo:furniture_placement")!!

        /**
         * Returns null when the tag is absent or its text is not an exact, case-sensitive enum
         * name such as FLOOR.
         */
        fun placementType(baseEntity: ItemDisplay): PlacementType? =
            baseEntity.persistentDataContainer.get(PLACEMENT_KEY, PersistentDataType.STRING)
                ?.let { name -> PlacementType.entries.firstOrNull { it.name == name } }

        private fun mergeOntoParent(parent: ConfigurationSection, child: ConfigurationSection): ConfigurationSection =
            YamlConfiguration().createSection("${parent.getRootId()}.Mechanics.furniture").also {
                NexoYaml.copyConfigurationSection(parent, it)
                it.set("placements", null)
                NexoYaml.copyConfigurationSection(child, it)
            }
    }

    /**
     * Subsections use lowercase names, so a "wall" subsection becomes the WALL variant, and
     * unknown keys are ignored.
     */
    val variants = PlacementType.entries
        .mapNotNull { type -> placementsSection.section(type.name.lowercase())?.let { type to FurniturePlacementMechanic(factory, mergeOntoParent(parentSection, it)) } }
        .toMap()
        .ifEmpty {
            Logs.logWarn("Furniture ${parentSection.getRootId()} has a placements section but no valid placement types defined")
            emptyMap()
        }

    fun mechanicFor(type: PlacementType): FurnitureMechanic? = variants[type]
    val definedTypes: Set<PlacementType> get() = variants.keys
}
