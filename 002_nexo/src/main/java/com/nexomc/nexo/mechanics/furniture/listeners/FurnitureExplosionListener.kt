/*
 * Removes Nexo furniture destroyed by entity and block explosions in two passes over the same
 * event. At HIGH priority, it finds nearby ItemDisplay bases whose mechanic fails the blast check
 * and stores them in pending, keyed by the event object. At MONITOR, it takes that entry back out
 * and, if the event was not cancelled, drops items using the event's final yield and deletes the
 * furniture.
 */
package com.nexomc.nexo.mechanics.furniture.listeners

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.ExplosionUtils
import org.bukkit.ExplosionResult
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.ItemDisplay
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockExplodeEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.inventory.ItemStack
import java.util.concurrent.ConcurrentHashMap

class FurnitureExplosionListener : Listener {

    // Furniture hit by an explosion is collected at HIGH and only removed at MONITOR,
    // once the event is known not to be cancelled and its final yield is set.
    private val pending = ConcurrentHashMap<Event, List<Pair<ItemDisplay, FurnitureMechanic>>>()

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	fun EntityExplodeEvent.collectFurniture() {
		pending.put(this, explodedFurniture(location, ExplosionUtils.power(entity),
			explosionResult, blockList()))
	}

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	fun BlockExplodeEvent.collectFurniture() {
		// Block explosions have no source entity, so a fixed power of 5 is used from the exploding
		// block's center.
		pending.put(this, explodedFurniture(block.location.toCenterLocation(), 5f,
			explosionResult, blockList()))
	}

    @EventHandler(priority = EventPriority.MONITOR)
	fun EntityExplodeEvent.onEntityExplosion() {
		// The entry is removed before the cancel check so cancelled events never stay in the map.
		// If the HIGH handler skipped an already-cancelled event, there is no entry and this
		// returns.
		val furniture = pending.remove(this) ?: return
		if (isCancelled) return
		removeFurniture(furniture, yield)
	}

	@EventHandler(priority = EventPriority.MONITOR)
	fun BlockExplodeEvent.onBlockExplosion() {
		val furniture = pending.remove(this) ?: return
		if (isCancelled) return
		removeFurniture(furniture, yield)
	}

	/** Furniture in reach that borders an exploded block and does not survive the blast. */
	private fun explodedFurniture(center: Location, power: Float, result: ExplosionResult,
										blockList: List<Block>): List<Pair<ItemDisplay, FurnitureMechanic>> {
        // Any other explosion result leaves all furniture standing.
        if (result != ExplosionResult.DESTROY && result != ExplosionResult.DESTROY_WITH_DECAY)
            return emptyList()

        val blocks = blockList.toHashSet()
        return center.world.getNearbyEntitiesByType(ItemDisplay::class.java, center, ExplosionUtils.reach(power))
            .mapNotNull { baseEntity ->
                val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return@mapNotNull null
                // Furniture whose mechanic has no blastResistance is never collected.
                val resistance = mechanic.blastResistance ?: return@mapNotNull null
                val block = baseEntity.location.block
                // The base block itself is not tested, only its six neighbours, so a blast must
                // destroy an adjacent block.
                if (FACES.none { block.getRelative(it) in blocks }) return@mapNotNull null
                if (ExplosionUtils.survives(baseEntity.location, center, power, resistance)) return@mapNotNull null
                baseEntity to mechanic
            }
    }

    private fun removeFurniture(furniture: List<Pair<ItemDisplay, FurnitureMechanic>>, yield: Float) {
        for ((baseEntity, mechanic) in furniture) {
            // The entity may already be gone by MONITOR, so it is skipped rather than dropped
            // twice.
            if (baseEntity.isDead) continue

            // Shulker storage gets no explosion drop; its contents are still spilled below.
            if (mechanic.storage?.isShulker != true && ExplosionUtils.rollsDrop(yield))
                mechanic.breakable.drop.explosionDrops.furnitureSpawns(baseEntity, ItemStack.of(Material.AIR))

            mechanic.storage?.let { if (it.isStorage || it.isShulker) it.dropStorageContent(mechanic, baseEntity) }

            NexoFurniture.remove(baseEntity)
        }
    }

	companion object {
		private val FACES = listOf(BlockFace.DOWN, BlockFace.UP, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)
	}
}
