package com.nexomc.nexo.mechanics.furniture.hitbox

import com.nexomc.nexo.utils.sectionList
import com.nexomc.nexo.utils.stringListOrSingle
import org.bukkit.Location
import org.bukkit.configuration.ConfigurationSection

/**
 * The `hitbox` of a furniture: barrier blocks (`barriers: ["x,y,z", ...]`), interaction
 * entities (`interactions: ["x,y,z width,height", ...]`), and lists of [ShulkerHitbox] (`shulkers`)
 * and [GhastHitbox] (`ghasts`) sections. Without a section, one barrier at the furniture's own block.
 */
class FurnitureHitbox(section: ConfigurationSection?) {
    val barriers: List<BarrierHitbox> =
        section?.stringListOrSingle("barriers")?.map(BarrierHitbox::parse) ?: listOf(BarrierHitbox(0, 0, 0))
    val interactions: List<InteractionHitbox> =
        section?.stringListOrSingle("interactions")?.map(InteractionHitbox::parse).orEmpty()
    val shulkers: List<ShulkerHitbox> = section?.sectionList("shulkers")?.map(::ShulkerHitbox).orEmpty()
    val ghasts: List<GhastHitbox> = section?.sectionList("ghasts")?.map(::GhastHitbox).orEmpty()

    /** The block locations the barriers take for a furniture at [center] turned by [yaw]. */
    fun barrierLocations(center: Location, yaw: Float): List<Location> {
        val block = center.toBlockLocation()
        return barriers.map { it.groundRotate(yaw).let { b -> block.clone().add(b.x.toDouble(), b.y.toDouble(), b.z.toDouble()) } }
    }
}
