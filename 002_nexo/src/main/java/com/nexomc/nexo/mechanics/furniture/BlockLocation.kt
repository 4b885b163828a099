package com.nexomc.nexo.mechanics.furniture

import org.bukkit.Location
import org.bukkit.World

/** A block position; equal to any other [BlockLocation] (or subclass) at the same x, y, z. */
open class BlockLocation(val x: Int, val y: Int, val z: Int) {

    fun toLocation(world: World) = Location(world, x.toDouble(), y.toDouble(), z.toDouble())

    override fun equals(other: Any?) = other is BlockLocation && other.x == x && other.y == y && other.z == z

    override fun hashCode() = (x * 31 + y) * 31 + z

    override fun toString() = "BlockLocation($x, $y, $z)"
}
