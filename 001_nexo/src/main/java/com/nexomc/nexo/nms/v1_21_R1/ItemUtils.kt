package com.nexomc.nexo.nms.v1_21_R1

import com.nexomc.nexo.nms.IItemUtils
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.inventory.ItemStack

class ItemUtils : IItemUtils {
    companion object {
        /** The stack itself when it is a server stack already, else a server copy of it. */
        fun ItemStack.toCraftStack(): CraftItemStack = this as? CraftItemStack ?: CraftItemStack.asCraftCopy(this)
    }
}
