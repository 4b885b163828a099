package com.nexomc.nexo.utils

import org.bukkit.Location
import org.bukkit.entity.Creeper
import org.bukkit.entity.Entity
import org.bukkit.entity.Explosive
import kotlin.random.Random

/**
 * Explosion rules for things the server's own explosion does not break, such as furniture. They
 * follow the vanilla blast: the blast reaches twice its power in blocks and loses 0.75 power per
 * block travelled, and a target holds while what is left is at most (resistance + 0.3) * 0.3.
 */
object ExplosionUtils {
    private const val TNT_POWER = 4f
    private const val POWER_LOSS_PER_BLOCK = 0.75

    /** The power of the explosion [entity] makes: a creeper's radius (doubled when charged), an explosive's yield, else TNT's 4. */
    fun power(entity: Entity): Float = when (entity) {
        is Creeper -> entity.explosionRadius * if (entity.isPowered) 2f else 1f
        is Explosive -> entity.yield
        else -> TNT_POWER
    }

    fun reach(power: Float): Double = power * 2.0

    /** Whether a drop happens, with [yield] (0..1) as its chance. */
    fun rollsDrop(yield: Float): Boolean = Random.nextFloat() < yield

    fun survives(target: Location, center: Location, power: Float, resistance: Float): Boolean {
        val left = power - POWER_LOSS_PER_BLOCK * target.distance(center)
        return left <= (resistance + 0.3) * 0.3
    }
}
