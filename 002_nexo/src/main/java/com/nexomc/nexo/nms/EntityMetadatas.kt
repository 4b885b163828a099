package com.nexomc.nexo.nms

import org.joml.Quaternionf
import org.joml.Vector3f

/** A display entity's transformation parts when nothing is set. */
object EntityMetadatas {
    val DEFAULT_TRANSLATION = Vector3f()
    val DEFAULT_SCALE = Vector3f(1f, 1f, 1f)
    val DEFAULT_ROTATION = Quaternionf()
}
