/*
 * Declares three conversion hooks: convertItemsAdder for item stacks, and convertOraxen overloads
 * for item stacks and for entities. EmptyPluginConverter implements all three as no-ops, giving
 * callers an instance that changes nothing.
 */
package com.nexomc.nexo.nms

import org.bukkit.entity.Entity
import org.bukkit.inventory.ItemStack

interface IPluginConverter {
    fun convertItemsAdder(itemStack: ItemStack)
    fun convertOraxen(itemStack: ItemStack)
    fun convertOraxen(entity: Entity)

    class EmptyPluginConverter: IPluginConverter {
        override fun convertItemsAdder(itemStack: ItemStack) {}
        override fun convertOraxen(itemStack: ItemStack) {}
        override fun convertOraxen(entity: Entity) {}
    }
}
