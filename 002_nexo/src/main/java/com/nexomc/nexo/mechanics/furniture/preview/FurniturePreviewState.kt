/*
 * Immutable snapshot of one preview placement: the mechanic, target block and face, yaw, model
 * location and translation, plus a placeable flag that picks the preview tint.
 */
package com.nexomc.nexo.mechanics.furniture.preview

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.joml.Vector3f

data class FurniturePreviewState(
    val mechanic: FurnitureMechanic,
    val block: Block,
    val blockFace: BlockFace,
    val placementYaw: Float,
    val location: Location,
    val translation: Vector3f,
    val placeable: Boolean,
)
