package com.nexomc.nexo.items

/** Item definitions that come from outside the item configs. */
object ItemModelParser {
    /** Definitions other configs (such as the multipack menu icons) add for the pack to include. */
    val extraItems: MutableCollection<ItemModelBuilder> = mutableListOf()
}
