package com.nexomc.nexo.utils

import com.jeff_media.morepersistentdatatypes.DataType
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.states.FurnitureStates
import org.bukkit.Location
import org.bukkit.Rotation
import org.bukkit.entity.ItemDisplay
import org.bukkit.inventory.ItemStack
import kotlin.math.roundToInt

object FurnitureHelpers {

    /** The yaw of [rotation]: each step is 45 degrees. */
    fun rotationToYaw(rotation: Rotation): Float = Location.normalizeYaw(rotation.ordinal * 45f)

    /** [yaw] snapped to the steps [mechanic] turns in. */
    fun correctedYaw(mechanic: FurnitureMechanic, yaw: Float): Float =
        Location.normalizeYaw((yaw / mechanic.rotationStep).roundToInt() * mechanic.rotationStep)

    /** Whether the light of the furniture [baseEntity] is on; null when it was never toggled. */
    fun lightState(baseEntity: ItemDisplay): Boolean? =
        baseEntity.persistentDataContainer.get(FurnitureMechanic.FURNITURE_LIGHT_KEY, DataType.BOOLEAN)

    /** The item the furniture [baseEntity] shows: its placed item in its current state. */
    fun furnitureItem(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): ItemStack {
        val builder = mechanic.defaultPlacedItem()
        FurnitureStates.currentState(baseEntity, mechanic)?.stateItem(builder)
        return builder.build()
    }
}
