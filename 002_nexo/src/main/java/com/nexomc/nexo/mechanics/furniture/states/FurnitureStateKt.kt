/*
 * Reads a section's furniture state type: a missing type gives DEFAULT, otherwise the value must
 * match an entry name ignoring case.
 */
@file:JvmName("FurnitureStateKt")

package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection

fun ConfigurationSection.stateType(): FurnitureStateType {
    val type = stringOrNull("type") ?: return FurnitureStateType.DEFAULT

    return FurnitureStateType.entries.firstOrNull { it.name.equals(stringOrNull("type"), true) }
        ?: throw IllegalArgumentException("Invalid type $type for furniture-state ${this.name}, valid types are ${FurnitureStateType.entries.joinToString()}")

}
