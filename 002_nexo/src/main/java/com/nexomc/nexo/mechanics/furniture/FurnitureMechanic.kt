package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.items.ItemBuilder
import com.nexomc.nexo.mechanics.Mechanic
import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.breakable.BreakableMechanic
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.hitbox.FurnitureHitbox
import com.nexomc.nexo.mechanics.furniture.light.FurnitureLight
import com.nexomc.nexo.mechanics.furniture.particles.FurnitureParticle
import com.nexomc.nexo.mechanics.furniture.placements.FurniturePlacement
import com.nexomc.nexo.mechanics.furniture.placements.PlacementType
import com.nexomc.nexo.mechanics.furniture.preview.FurniturePreviewOptions
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.nexomc.nexo.mechanics.furniture.states.FurnitureStates
import com.nexomc.nexo.mechanics.storage.StorageMechanic
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.sectionList
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.stringOrNull
import net.kyori.adventure.key.Key
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Rotation
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.joml.Vector3f
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * The `Mechanics.furniture` section of an item: a furniture placed as an ItemDisplay that carries
 * the item id under [FURNITURE_KEY].
 */
open class FurnitureMechanic(factory: MechanicFactory, section: ConfigurationSection) : Mechanic(factory, section) {

    /** Floor, wall and roof variants; null without a `placements` section. */
    var placements: FurniturePlacement? = section.section("placements")?.let { FurniturePlacement(section, it, factory) }

    val properties = FurnitureProperties(section.section("properties"))
    val hitbox = FurnitureHitbox(section.section("hitbox"))
    val light = FurnitureLight(section)
    val seats: List<FurnitureSeat> = section.stringListOrSingle("seats").map(FurnitureSeat::parse)
    val bed: FurnitureBed? = section.section("bed")?.let(::FurnitureBed)
    val storage: StorageMechanic? = section.section("storage")?.let(::StorageMechanic)
    val breakable = BreakableMechanic(section.section("breakable"), itemID)
    val states: FurnitureStates? = section.section("states")?.let(::FurnitureStates)
    val particles: List<FurnitureParticle> = FurnitureParticle.parseAll(section, itemID)
    val preview: FurniturePreviewOptions = FurniturePreviewOptions.from(section, FurniturePreviewOptions.DEFAULT)
    val limitedPlacing: LimitedPlacing? = section.section("limited_placing")?.let(::LimitedPlacing)
    val rotatable = Rotatable(section.get("rotatable"))

    /** The `clickActions` entries: what runs when a player clicks the furniture. */
    val clickActions: List<ConfigurationSection> = section.sectionList("clickActions")

    /** Damage an explosion must exceed to break it; never broken by explosions when unset. */
    val blastResistance: Float? = if (section.contains("blast_resistance")) section.getDouble("blast_resistance").toFloat() else null
    val farmlandRequired = section.getBoolean("farmland_required")
    val waterloggable = section.getBoolean("waterloggable")
    val modelEngineID: String? = section.stringOrNull("modelengine_id")
    val isModelEngine get() = modelEngineID != null

    /** `restricted_rotation: STRICT` turns the furniture in steps of 90 degrees, otherwise 45. */
    val rotationStep: Float = if (section.getString("restricted_rotation").equals("strict", true)) 90f else 45f

    /** The item the placed display shows: `placed_item` (an item id), else this furniture's item. */
    val placedItemId: String? = section.stringOrNull("placed_item")
    val placedItemModel: Key? = section.key("placed_item_model")

    /** The faded model of the placement preview, set when the pack is generated. */
    var previewItemModel: Key? = null

    val hasParticles get() = particles.isNotEmpty()
    val particleIntervals get() = particles.map { it.intervalTicks }
    val hasSeats get() = seats.isNotEmpty()
    val isStorage get() = storage != null

    /** The variant this furniture was placed as, or this one. */
    fun placementMechanic(baseEntity: ItemDisplay): FurnitureMechanic =
        FurniturePlacement.placementType(baseEntity)?.let { placements?.mechanicFor(it) } ?: this

    /** The variant for placing against [blockFace], or this one. */
    fun placementMechanic(blockFace: BlockFace): FurnitureMechanic =
        placements?.mechanicFor(PlacementType.fromBlockFace(blockFace)) ?: this

    /** The rotation facing back at a player looking along [yaw], in this furniture's steps. */
    fun placementRotation(yaw: Float): Rotation {
        val steps = (Location.normalizeYaw(yaw + 180f) / rotationStep).roundToInt() * (rotationStep / 45f).roundToInt()
        return Rotation.entries[Math.floorMod(steps, 8)]
    }

    fun defaultPlacedItem(): ItemBuilder =
        (NexoItems.itemFromId(placedItemId) ?: NexoItems.itemFromId(itemID))?.clone()
            ?: ItemBuilder(Material.PAPER).setItemModel(placedItemModel)

    /** The display's place for a furniture in [location]'s block: centred, on the floor unless fixed. */
    fun correctedSpawnLocation(location: Location, blockFace: BlockFace): Location = location.toCenterLocation().apply {
        if (!properties.isFixedTransform) y = blockY.toDouble()
    }

    /** On a wall the furniture faces away from it; elsewhere it keeps [yaw]. */
    fun placedYaw(yaw: Float, blockFace: BlockFace): Float =
        if (PlacementType.fromBlockFace(blockFace) == PlacementType.WALL)
            Math.toDegrees(atan2(-blockFace.modX.toDouble(), blockFace.modZ.toDouble())).toFloat()
        else yaw

    fun placedPitch(blockFace: BlockFace): Float = 0f

    /** The translation that pushes the model against the block it was placed on; null on the floor. */
    fun placedTranslation(location: Location, blockFace: BlockFace): Vector3f? = when (PlacementType.fromBlockFace(blockFace)) {
        PlacementType.FLOOR -> null
        PlacementType.ROOF -> Vector3f(properties.translation).add(0f, 1f - properties.displayHeight, 0f)
        PlacementType.WALL -> Vector3f(properties.translation).add(-blockFace.modX * 0.5f, 0f, -blockFace.modZ * 0.5f)
    }

    /** Whether a barrier of this furniture at [location] turned by [yaw] would take a block that is not free. */
    fun notEnoughSpace(location: Location, yaw: Float, blockFace: BlockFace): Boolean =
        hitbox.barrierLocations(location, yaw).any { !BlockHelpers.isReplaceable(it.block) || IFurniturePacketManager.blockIsHitbox(it) }

    /** `limited_placing`: on which faces (`floor`, `wall`, `roof`, each true by default) it may be placed. */
    class LimitedPlacing(section: ConfigurationSection) {
        private val allowed = PlacementType.entries.filter { section.getBoolean(it.name.lowercase(), true) }

        fun isPlacementAllowed(block: Block, blockFace: BlockFace, itemID: String) = PlacementType.fromBlockFace(blockFace) in allowed
    }

    /** `rotatable`: true, false, or `sneak` (rotates only while sneaking). */
    class Rotatable(value: Any?) {
        private val enabled = value == true || value.toString().equals("sneak", true)
        private val onSneak = value.toString().equals("sneak", true)

        fun shouldRotate(player: Player) = enabled && (!onSneak || player.isSneaking)
    }

    companion object {
        /** Where a placed furniture's display keeps its item id. */
        @JvmField
        val FURNITURE_KEY = NamespacedKey("nexo", "furniture")

        /** Whether a placed furniture's light is on (absent: on). */
        @JvmField
        val FURNITURE_LIGHT_KEY = NamespacedKey("nexo", "furniture_light")
    }
}
