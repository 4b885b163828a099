package com.nexomc.nexo.utils

import org.joml.Vector3f

fun Float.getRadians(): Float = Math.toRadians(toDouble()).toFloat()

/**
 * A copy turned about the Y axis to face [yaw] (degrees, as entities use them: 0 is south, 90 is
 * west), so the offset (0, 0, 1) ends up in front of the entity.
 */
fun Vector3f.rotatedByYaw(yaw: Float): Vector3f = Vector3f(this).rotateY(-yaw.getRadians())
