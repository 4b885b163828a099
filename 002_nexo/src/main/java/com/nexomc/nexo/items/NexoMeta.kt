package com.nexomc.nexo.items

import net.kyori.adventure.key.Key

/**
 * What the plug-in keeps about an item beside the stack itself.
 * @property model the model the pack uses for the item (`Pack.model`), if any
 */
data class NexoMeta(val model: Key? = null)
