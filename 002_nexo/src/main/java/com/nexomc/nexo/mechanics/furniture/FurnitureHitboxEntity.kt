package com.nexomc.nexo.mechanics.furniture

import it.unimi.dsi.fastutil.ints.IntArrayList

/** The client-side entities standing in as a furniture's hitbox, by entity id. */
interface FurnitureHitboxEntity {
    val entityIds: IntArrayList
}
