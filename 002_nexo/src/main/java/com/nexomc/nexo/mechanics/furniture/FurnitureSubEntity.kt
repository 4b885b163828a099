package com.nexomc.nexo.mechanics.furniture

import it.unimi.dsi.fastutil.ints.IntArrayList
import org.bukkit.entity.ItemDisplay
import org.bukkit.util.BoundingBox

/** The hitbox entities (interactions, shulkers...) sent for one furniture, with their boxes. */
class FurnitureSubEntity(
    val mechanic: FurnitureMechanic,
    val baseEntity: ItemDisplay,
    override val entityIds: IntArrayList,
    val boundingBoxes: List<BoundingBox>,
) : FurnitureHitboxEntity
