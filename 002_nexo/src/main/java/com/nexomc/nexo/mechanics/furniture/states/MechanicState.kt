package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.items.ItemBuilder
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection

/** Turns the furniture into the one `value` names: its model, lights and particles. */
class MechanicState(
    section: ConfigurationSection,
    private val itemID: String = section.stringOrNull("value") ?: throw IllegalArgumentException("Furniture-state ${section.name} names no furniture in value"),
) : FurnitureState(section) {

    /** Looked up on use, since the named furniture may be parsed after this one. */
    val mechanic: FurnitureMechanic
        get() = FurnitureFactory.instance()?.getMechanic(itemID) ?: throw IllegalStateException("Furniture-state $id names $itemID, which is no furniture")

    override fun stateItem(builder: ItemBuilder) {
        builder.setItemModel(mechanic.defaultPlacedItem().itemModel)
    }
}
