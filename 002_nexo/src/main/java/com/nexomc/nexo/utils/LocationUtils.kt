/*
 * Kotlin extension helpers for Bukkit `Location`. The `plus`/`minus` overloads build a fresh
 * `Location` in the same world from an offset. The `add` overloads shift the receiver in place.
 * The `componentN` operators allow destructuring into x, y, z, yaw and pitch.
 */
package com.nexomc.nexo.utils

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.util.Vector
import org.joml.Vector3f

/**
 * The result is built from world and coordinates only, so yaw and pitch drop to the constructor's
 * defaults; e.g. (1.5, 64, 2).plus(y = 1) gives (1.5, 65, 2).
 */
public fun Location.plus(x: Int = 0, y: Int = 0, z: Int = 0): Location = Location(world, this.x + x, this.y + y, this.z + z)

public fun Location.plus(x: Double = .0, y: Double = .0, z: Double = .0): Location = Location(world, this.x + x, this.y + y, this.z + z)

public fun Location.plus(x: Float = .0f, y: Float = .0f, z: Float = .0f): Location = Location(world, this.x + x, this.y + y, this.z + z)

/**
 * Being an operator, this lets `location + vector` be written directly.
 */
public operator fun Location.plus(vector: Vector): Location = Location(world, this.x + vector.x, this.y + vector.y, this.z + vector.z)

public operator fun Location.plus(vector: Vector3f): Location = Location(world, this.x + vector.x, this.y + vector.y, this.z + vector.z)

public fun Location.minus(x: Int = 0, y: Int = 0, z: Int = 0): Location = Location(world, this.x - x, this.y - y, this.z - z)

public fun Location.minus(x: Double = .0, y: Double = .0, z: Double = .0): Location = Location(world, this.x - x, this.y - y, this.z - z)

public operator fun Location.minus(vector: Vector): Location = Location(world, this.x - vector.x, this.y - vector.y, this.z - vector.z)

// Unlike plus, these modify the receiver in place and keep its yaw and pitch
public fun Location.add(vector3f: Vector3f): Location = add(vector3f.x().toDouble(), vector3f.y().toDouble(), vector3f.z().toDouble())

public fun Location.add(x: Int, y: Int, z: Int): Location = add(x.toDouble(), y.toDouble(), z.toDouble())

/**
 * Enables `val (x, y, z, yaw, pitch) = location`.
 */
public operator fun Location.component1(): Double = this.x
public operator fun Location.component2(): Double = this.y
public operator fun Location.component3(): Double = this.z
public operator fun Location.component4(): Float = this.yaw
public operator fun Location.component5(): Float = this.pitch

public val Entity.blockLocation: Location
    get() {
        return this.location.toBlockLocation()
    }

public fun ItemDisplay.getTranslatedLocation(): Location {
        val location = this.location
        val translation = this.getTransformation().translation

        // This resolves to the in-place `Vector3f` `add` above, so only the translation offsets
        // the result; the transformation's rotation and scale are ignored.
        return location.add(translation)
    }
