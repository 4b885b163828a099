/*
 * Holds a furniture piece's light setup: a list of light block offsets, plus an optional toggled
 * look given as a model item, an item model or custom model data, and whether toggling depends on
 * sneaking. The config constructor reads the "lights.*" keys and expands each light string through
 * parseLights into separate LightBlock offsets. lightBlockLocations rotates these offsets around
 * the furniture's center. refreshLights passes the update to the packet manager of the first
 * registered FurnitureFactory.
 */
package com.nexomc.nexo.mechanics.furniture.light

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.items.CustomModelDataValue
import com.nexomc.nexo.items.ItemBuilder
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.light.LightBlock
import com.nexomc.nexo.mechanics.light.NexoLight
import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.removeSpaces
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.toIntRangeOrNull
import net.kyori.adventure.key.Key
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player

class FurnitureLight(
    val lightBlocks: List<LightBlock>,
    override val toggleable: Boolean = false,
    private val _toggledModel: String? = null,
    private val _toggledItemModel: Key? = null,
    val toggledCustomModelData: CustomModelDataValue? = null,
    val toggleOnSneak: Boolean = false,
) : NexoLight {

    val barrierLights: MutableList<LightBlock> = mutableListOf()

    constructor(section: ConfigurationSection) : this(
        section.stringListOrSingle("lights.lights").flatMap(::parseLights).toMutableList(),
        section.getBoolean("lights.toggleable"),
        section.getString("lights.toggled_model"),
        section.key("lights.toggled_item_model"),
        CustomModelDataValue.parse(section.get("lights.toggled_custom_model_data")),
        section.getBoolean("lights.on_sneak"),
    )

    /**
     * Resolved once, on first access, rather than while the config is being read.
     */
    val toggledModel: ItemBuilder? by lazy { NexoItems.itemFromId(_toggledModel) }
    val toggledItemModel: ItemBuilder? by lazy { _toggledItemModel?.let { ItemBuilder(Material.LEATHER_HORSE_ARMOR).setItemModel(it) }}

    /**
     * A player toggles only when their sneaking state equals the on_sneak setting, so with the
     * default false only a player who is not sneaking toggles.
     */
    fun togglesOn(player: Player) = toggleOnSneak == player.isSneaking

    /**
     * An empty light list also counts as empty, because all on an empty list returns true.
     */
    override fun isEmpty() = lightBlocks.all { it.lightLevel == 0 }

    fun lightBlockLocations(center: Location, rotation: Float = 0f) =
        lightBlocks.map { it.groundRotate(rotation).add(center) }

    fun refreshLights(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        // Does nothing when no FurnitureFactory is registered or it has no packet manager.
        MechanicsManager.FACTORIES_BY_MECHANIC_ID.values.firstNotNullOfOrNull { it as? FurnitureFactory }
            ?.packetManager()?.refreshLightMechanicPacket(baseEntity, mechanic)
    }

    companion object {
        // Accepts "origin", a bare light level, or "x,y,z [level]" where each axis may be a single value or a range
        fun parseLights(lightString: String): List<LightBlock> {
            val trimmedLight = lightString.trim()

            if (trimmedLight == "origin") return listOf(LightBlock(0, 0, 0, 15))

            trimmedLight.toIntOrNull()?.let {
                return listOf(LightBlock(0, 0, 0, it.coerceIn(0..15)))
            }

            // The level comes after the first space and is clamped to 0..15. It falls back to 15
            // when absent or not an integer.
            val lightLevel =
                if (trimmedLight.contains(" ")) trimmedLight.substringAfter(" ").trim().toIntOrNull()?.coerceIn(0..15) ?: 15
                else 15

            // An axis that is neither a range nor an integer becomes 0. Axes missing from the
            // string default to 0..0.
            val coordinates = trimmedLight.substringBefore(" ").split(",", limit = 3)
                .map { it.removeSpaces().toIntRangeOrNull() ?: (it.removeSpaces().toIntOrNull() ?: 0).let { c -> c..c } }
            val xRange = coordinates.getOrElse(0) { 0..0 }
            val yRange = coordinates.getOrElse(1) { 0..0 }
            val zRange = coordinates.getOrElse(2) { 0..0 }

            // Builds every x, y, z combination with one shared level. For example, axis ranges of
            // sizes 2, 3 and 1 give 6 blocks.
            return xRange.flatMap { x -> yRange.flatMap { y -> zRange.map { z -> LightBlock(x, y, z, lightLevel) } } }
        }
    }
}
