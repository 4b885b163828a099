package com.nexomc.nexo.items

import com.nexomc.nexo.items.customarmor.CustomArmor
import net.kyori.adventure.key.Key

/**
 * What the plug-in keeps about an item beside the stack itself.
 * @property model the model the pack uses for the item (`Pack.model`), if any
 * @property customArmor the equipment layers the pack generates for the item (`CustomArmor`), if any
 */
data class NexoMeta(val model: Key? = null, val customArmor: CustomArmor? = null)
