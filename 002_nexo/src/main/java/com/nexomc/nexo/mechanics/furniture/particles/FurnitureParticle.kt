/*
 * Turns furniture particle configuration into FurnitureParticle objects and sends those particles
 * to single players. parseAll reads the `particles` list, or else `particle`, and from builds each
 * entry: it resolves the particle by name, picks a data supplier for the particle's data type, and
 * reads offset, spread, count, speed, interval, distance, state and light filters. The instance
 * methods cover timing (isDue), filtering by state and light (shouldEmit), placement
 * (emissionPoint, startsInsideBarrier) and sending (spawn). The data supplier runs on the first
 * spawn call and its result is kept.
 */
package com.nexomc.nexo.mechanics.furniture.particles

import com.jeff_media.morepersistentdatatypes.DataType
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.furniture.BlockLocation
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.hitbox.BarrierHitbox
import com.nexomc.nexo.utils.inWholeTicks
import com.nexomc.nexo.utils.color
import com.nexomc.nexo.utils.durationOrNull
import com.nexomc.nexo.utils.float_
import com.nexomc.nexo.utils.intOrNull
import com.nexomc.nexo.utils.sectionListOrSingle
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.stringOrNull
import com.nexomc.nexo.utils.vector3f
import com.nexomc.nexo.utils.rotatedByYaw
import com.nexomc.nexo.utils.logs.Logs
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.block.data.BlockData
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.joml.Vector3f
import kotlin.math.floor

/**
 * A single `particles` (or `particle`) entry parsed from furniture configuration.
 *
 * The particle data varies by particle: color options, a block, an item stack, or simple numeric values.
 * It is resolved lazily from the supplier on first use.
 */
class FurnitureParticle(
    val particle: Particle,
    val offset: Vector3f,
    val spread: Vector3f,
    val count: Int,
    val speed: Double,
    val intervalTicks: Long,
    val distanceSquared: Double,
    val force: Boolean,
    val states: Set<String>,
    val lightState: Boolean?,
    dataSupplier: () -> Any?,
) {
    /**
     * The value is cached even when it is null. A bad block or item logs its error once, and every
     * later spawn is then skipped.
     */
    private val data: Any? by lazy(dataSupplier)
    /**
     * True for every particle whose data type is not Void. spawn uses it to tell "no data needed"
     * apart from "data failed to resolve".
     */
    private val requiresData = particle.dataType != Void::class.java

    fun emissionPoint(baseLocation: Location): Location {
        // Rotating by the base yaw makes the offset turn with the furniture. The new Location has
        // no yaw or pitch.
        val rotatedOffset = offset.rotatedByYaw(baseLocation.yaw)
        return Location(
            baseLocation.world,
            baseLocation.x + rotatedOffset.x,
            baseLocation.y + rotatedOffset.y,
            baseLocation.z + rotatedOffset.z,
        )
    }

    fun startsInsideBarrier(barriers: Collection<BarrierHitbox>, isFixedTransform: Boolean): Boolean {
        // Maps the unrotated offset to a block cell relative to the furniture origin. x and z are
        // shifted by .5, and y is also shifted by .5 unless the transform is fixed. Example:
        // offset (0.3, 0.2, -0.6), not fixed, gives floor(0.8), floor(0.7), floor(-0.1), which is
        // cell (0, 0, -1).
        val originY = if (isFixedTransform) 0f else .5f
        val block = BlockLocation(
            floor(offset.x + .5f).toInt(),
            floor(offset.y + originY).toInt(),
            floor(offset.z + .5f).toInt(),
        )
        return barriers.any { it == block }
    }

    /**
     * Example: interval 20 and phase 5 are due at ticks 15, 35, 55 and so on. intervalTicks is at
     * least 1, so the modulo never divides by zero.
     */
    fun isDue(tick: Long, phase: Long): Boolean = (tick + phase) % intervalTicks == 0L

    fun shouldEmit(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, stateId: String?): Boolean {
        // An empty states set accepts any state, including a null stateId.
        if (states.isNotEmpty() && stateId !in states) return false
        if (lightState != null) {
            // The furniture counts as lit only when the mechanic has light configured and the
            // stored flag is true or absent, since the flag defaults to true.
            val lit = mechanic.light.isNotEmpty() &&
                baseEntity.persistentDataContainer.getOrDefault(FurnitureMechanic.FURNITURE_LIGHT_KEY, DataType.BOOLEAN, true)
            if (lit != lightState) return false
        }
        return true
    }

    fun spawn(player: Player, point: Location) {
        // Particles that need data are not sent when their supplier returned null.
        if (requiresData && data == null) return
        player.spawnParticle(
            particle,
            point.x,
            point.y,
            point.z,
            count,
            spread.x.toDouble(),
            spread.y.toDouble(),
            spread.z.toDouble(),
            speed,
            data,
            force,
        )
    }

    companion object {
        fun parseAll(section: ConfigurationSection, itemID: String): List<FurnitureParticle> {
            // The plural key wins. The singular key is read only when the plural key yields no
            // sections.
            val entries = section.sectionListOrSingle("particles").ifEmpty { section.sectionListOrSingle("particle") }
            // Entries that from rejects are dropped after it logs an error, so one bad entry does
            // not discard the others.
            return entries.mapNotNullTo(ObjectArrayList()) { from(it, itemID) }
        }

        private fun from(section: ConfigurationSection, itemID: String): FurnitureParticle? {
            val particle = section.stringOrNull("particle")
                ?.let { name -> Particle.entries.firstOrNull { it.name.equals(name, ignoreCase = true) } }
            if (particle == null) {
                Logs.logError("Furniture <i>${itemID}</i> has an invalid particle: <i>${section.stringOrNull("particle") ?: "unset"}</i>")
                return null
            }

            val dataSupplier = dataSupplier(particle, section, itemID)
            if (dataSupplier == null) {
                Logs.logError("Furniture <i>${itemID}</i> uses particle <i>${particle.name}</i>, which Nexo cannot supply data for")
                return null
            }

            // Defaults to 32 blocks. The value is stored squared, so 32 becomes 1024.
            val distance = section.float_("distance", 32f).toDouble()
            return FurnitureParticle(
                particle = particle,
                offset = section.vector3f("offset"),
                spread = section.vector3f("spread").takeUnless { it.equals(0f, 0f, 0f) }
                    ?: section.vector3f("delta"),
                count = section.intOrNull("count") ?: 1,
                speed = section.float_("speed", 0f).toDouble(),
                intervalTicks = (section.durationOrNull("interval")?.inWholeTicks
                    ?: section.intOrNull("interval")?.toLong()
                    ?: 20L).coerceAtLeast(1L),
                distanceSquared = distance * distance,
                force = section.getBoolean("force"),
                states = section.stringListOrSingle("states").toSet(),
                lightState = if (section.isBoolean("light_state")) section.getBoolean("light_state") else null,
                dataSupplier = dataSupplier,
            )
        }

        private fun dataSupplier(particle: Particle, section: ConfigurationSection, itemID: String): (() -> Any?)? {
            // Data types that have no case here return null, and from rejects the particle. The
            // lambdas read the section only when they are invoked.
            return when (particle.dataType) {
                Void::class.java -> ({ null })
                Particle.DustOptions::class.java -> ({
                    Particle.DustOptions(section.color("color") ?: Color.RED, section.float_("size", 1f))
                })
                Particle.DustTransition::class.java -> ({
                    Particle.DustTransition(
                        section.color("color") ?: section.color("from_color") ?: Color.RED,
                        section.color("to_color") ?: Color.WHITE,
                        section.float_("size", 1f),
                    )
                })
                Color::class.java -> ({ section.color("color") ?: Color.WHITE })
                BlockData::class.java -> ({
                    blockData(section) ?: run {
                        Logs.logError("Furniture <i>${itemID}</i> has an invalid particle-block: <i>${section.stringOrNull("block")}</i>")
                        null
                    }
                })
                ItemStack::class.java -> ({
                    itemStack(section) ?: run {
                        Logs.logError("Furniture <i>${itemID}</i> has an invalid particle-item: <i>${section.stringOrNull("item")}</i>")
                        null
                    }
                })
                // Float data reads `roll` for SCULK_CHARGE and `power` for every other particle.
                Float::class.javaObjectType -> if (particle.name == "SCULK_CHARGE") ({ section.float_("roll", 0f) }) else ({ section.float_("power", 1f) })
                Int::class.javaObjectType -> ({ section.intOrNull("delay") ?: 0 })
                else -> null
            }
        }

        private fun blockData(section: ConfigurationSection): BlockData? {
            // A missing `block` key defaults to stone data.
            val block = section.stringOrNull("block") ?: return Material.STONE.createBlockData()
            val material = Material.matchMaterial(block)
            // A name that matches a block material is used directly. Anything else is parsed as a
            // full block data string, and a parse failure yields null.
            if (material?.isBlock == true) material.createBlockData()?.let { data -> return data }
            return runCatching { Bukkit.createBlockData(block.lowercase()) }.getOrNull()
        }

        private fun itemStack(section: ConfigurationSection): ItemStack? {
            val item = section.stringOrNull("item") ?: return ItemStack(Material.STONE)
            // Nexo item ids are tried before vanilla materials. Materials that are air or not
            // items yield null.
            NexoItems.itemFromId(item)?.build()?.let { return it }
            val material = Material.matchMaterial(item)
            return if (material?.isItem == true && !material.isAir) ItemStack(material) else null
        }
    }
}
