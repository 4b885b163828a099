package com.nexomc.nexo.mechanics

import com.nexomc.nexo.api.NexoItems
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.Listener
import org.bukkit.inventory.ItemStack

/**
 * Parses the `Mechanics.<mechanicID>` section of each item into a [Mechanic] and keeps it by item id.
 */
abstract class MechanicFactory(val mechanicID: String) {
    private val mechanicByItem = LinkedHashMap<String, Mechanic>()

    /**
     * Builds the mechanic of the item owning [section] and keeps it through [addToImplemented];
     * null when the section is not valid.
     */
    abstract fun parse(section: ConfigurationSection): Mechanic?

    protected fun addToImplemented(mechanic: Mechanic) {
        mechanicByItem[mechanic.itemID] = mechanic
    }

    fun items(): Set<String> = mechanicByItem.keys

    open fun getMechanic(itemID: String?): Mechanic? = mechanicByItem[itemID]

    open fun getMechanic(itemStack: ItemStack?): Mechanic? = getMechanic(NexoItems.idFromItem(itemStack))

    /** Registers listeners for this mechanic; they are unregistered when the mechanics unload. */
    fun registerListeners(vararg listeners: Listener) {
        MechanicsManager.registerListeners(mechanicID, *listeners)
    }
}
