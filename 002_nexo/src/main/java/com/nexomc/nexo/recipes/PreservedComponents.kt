/*
 * Resolves the names in a recipe's preserve-list to Paper data-component types, and copies those
 * components from one item stack onto another. parse turns config strings into types through a
 * lazily built name table. apply then clones the target and runs copy for each type, so the stack
 * passed as the target is left unchanged.
 */
package com.nexomc.nexo.recipes

import com.nexomc.nexo.utils.logs.Logs
import io.papermc.paper.datacomponent.DataComponentType
import io.papermc.paper.datacomponent.DataComponentTypes
import org.bukkit.inventory.ItemStack

object PreservedComponents {

    /**
     * Built by reflection over the static fields of DataComponentTypes. Each type is indexed under
     * both its bare key and its namespaced key, for example "damage" and "minecraft:damage".
     */
    private val byName: Map<String, DataComponentType> by lazy {
        DataComponentTypes::class.java.fields
            .filter { DataComponentType::class.java.isAssignableFrom(it.type) }
            .mapNotNull { it.get(null) as? DataComponentType }
            .flatMap { listOf(it.key().value() to it, it.key().asString() to it) }
            .toMap()
    }

    fun parse(names: List<String>, recipeName: String): List<DataComponentType> =
        names.mapNotNull {
            // The name is lowercased and retried with the minecraft namespace. Unknown names are
            // logged and dropped, and duplicates are removed.
            byName[it.lowercase()] ?: byName["minecraft:${it.lowercase()}"] ?: run {
                Logs.logWarn("Unknown data-component <i>$it</i> in preserve-list of recipe <i>$recipeName</i>")
                null
            }
        }.distinct()

    fun apply(from: ItemStack, to: ItemStack, types: List<DataComponentType>): ItemStack =
        to.clone().also { result -> types.forEach { copy(from, result, it) } }

    fun copy(from: ItemStack, to: ItemStack, type: DataComponentType, unsetMissing: Boolean = true) {
        when (type) {
            is DataComponentType.NonValued -> {
                if (from.hasData(type)) to.setData(type)
                else if (unsetMissing) to.unsetData(type)
            }
            is DataComponentType.Valued<*> -> {
                @Suppress("UNCHECKED_CAST")
                val valued = type as DataComponentType.Valued<Any>
                val value = from.getData(valued)
                when {
                    value == null -> if (unsetMissing) to.unsetData(type)
                    else -> to.setData(valued, clamped(to, valued, value))
                }
            }
        }
    }

    /** Damage may not exceed the target's max_damage. */
    private fun clamped(to: ItemStack, type: DataComponentType.Valued<Any>, value: Any): Any =
        if (type == DataComponentTypes.DAMAGE && value is Int)
            /**
             * Damage 50 copied onto a target whose max_damage is 30 becomes 30. If the target has
             * no max_damage, the value is kept.
             */
            value.coerceAtMost(to.getData(DataComponentTypes.MAX_DAMAGE) ?: value) else value
}
