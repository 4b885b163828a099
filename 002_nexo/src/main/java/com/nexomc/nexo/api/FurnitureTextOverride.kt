package com.nexomc.nexo.api

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.text_entity.TextEntityMechanic
import net.kyori.adventure.text.Component
import org.bukkit.entity.ItemDisplay

/**
 * Handler to override a text-entity's rendered component.
 *
 * The [TextEntity.index] identifies which text entity on the furniture is being rendered.
 */
fun interface FurnitureTextOverride {
    fun textFor(entity: TextEntity): Component?

    class TextEntity(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic, val index: Int, val textEntity: TextEntityMechanic) {
        // Read from mechanic on every access, so it always matches the mechanic this entity was
        // built with.
        val itemID get() = mechanic.itemID
    }
}
