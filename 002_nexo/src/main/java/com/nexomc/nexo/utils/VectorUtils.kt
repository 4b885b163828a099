package com.nexomc.nexo.utils

import org.joml.Vector3f

object VectorUtils {
    /** "x,y,z" as a vector; a missing or unreadable part is [default]. */
    fun vector3fFromString(string: String, default: Float): Vector3f {
        val parts = string.split(",").map { it.trim().toFloatOrNull() ?: default }
        return Vector3f(parts.getOrElse(0) { default }, parts.getOrElse(1) { default }, parts.getOrElse(2) { default })
    }
}
