package com.nexomc.nexo.mechanics.breakable

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.utils.sectionList
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay
import org.bukkit.inventory.ItemStack
import kotlin.random.Random

/**
 * What a broken furniture leaves: each loot drops with its probability. [explosionDrops] is what
 * an explosion leaves, the same loots unless `explosion_drops` names others.
 */
class Drop(private val loots: List<Loot>, explosionDrops: Drop? = null) {
    val explosionDrops: Drop = explosionDrops ?: this

    class Loot(val itemID: String, val probability: Double, val amount: Int)

    /** Drops the loots at the furniture's place; [tool] is what broke it. */
    fun furnitureSpawns(baseEntity: ItemDisplay, tool: ItemStack) {
        val location = baseEntity.location
        for (loot in loots) {
            if (Random.nextDouble() >= loot.probability) continue
            val item = NexoItems.itemFromId(loot.itemID)?.build()?.asQuantity(loot.amount) ?: continue
            location.world.dropItemNaturally(location, item)
        }
    }

    companion object {
        /** The loots listed under `loots` of [section]; without any, the item [itemID] itself. */
        fun from(section: ConfigurationSection?, itemID: String): Drop {
            val loots = section?.sectionList("loots")?.map {
                Loot(it.getString("nexo_item") ?: itemID, it.getDouble("probability", 1.0), it.getInt("amount", 1))
            }.orEmpty().ifEmpty { listOf(Loot(itemID, 1.0, 1)) }
            val explosion = section?.getConfigurationSection("explosion_drops")?.let { from(it, itemID) }
            return Drop(loots, explosion)
        }
    }
}
