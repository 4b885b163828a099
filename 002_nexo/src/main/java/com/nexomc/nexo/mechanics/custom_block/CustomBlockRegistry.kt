package com.nexomc.nexo.mechanics.custom_block

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import net.kyori.adventure.key.Key

/**
 * The custom block types by name and the variations taken in each.
 */
object CustomBlockRegistry {
    /** 16 instruments times 25 notes, unpowered and powered, less the vanilla state. */
    val NOTEBLOCK = CustomBlockType("NOTEBLOCK", 16 * 25 * 2 - 1)

    val types = listOf(NOTEBLOCK)

    /** The block model of each taken variation, by type name. */
    val DATAS: MutableMap<String, Int2ObjectOpenHashMap<Key>> = mutableMapOf()

    /** The type of that name, any case; a block naming no type is a note block. */
    operator fun get(name: String?): CustomBlockType? =
        if (name == null) NOTEBLOCK else types.firstOrNull { it.name.equals(name, ignoreCase = true) }

    /** The custom block mechanic of the item, of whichever type. */
    fun getMechanic(itemID: String): CustomBlockMechanic? =
        types.firstNotNullOfOrNull { it.factory()?.getMechanic(itemID) as? CustomBlockMechanic }

    /**
     * Takes the lowest free variation of [type] for [model] and returns it; with [reuse], a
     * variation already showing [model] is returned instead. 0 when the type has none left.
     */
    fun generateVariation(model: Key, type: CustomBlockType, reuse: Boolean): Int {
        val taken = DATAS.computeIfAbsent(type.name) { Int2ObjectOpenHashMap() }
        if (reuse) taken.int2ObjectEntrySet().firstOrNull { it.value == model }?.let { return it.intKey }
        val variation = (1..type.maxVariation).firstOrNull { it !in taken } ?: return 0
        taken[variation] = model
        return variation
    }
}
