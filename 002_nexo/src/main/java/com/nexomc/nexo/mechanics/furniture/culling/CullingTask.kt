/*
 * Decides, on each run, whether each tracked furniture entity is shown or hidden for each online
 * player. It reads settings and per-player tracking maps from FurnitureCullingManager and records
 * the pass duration in lastCullTime. Cheap checks come first: entities that are not cullable, too
 * small, or outside the distance band are kept visible. Otherwise a cached verdict is reused until
 * the view changes, and only then is an occlusion test run and stored.
 */
package com.nexomc.nexo.mechanics.furniture.culling

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.bukkit.entity.Player

class CullingTask(val manager: FurnitureCullingManager) : Runnable {
    override fun run() {
        if (!manager.enabled || !manager.active) return

        val startTime = System.nanoTime()

        for ((playerUUID, furnitureMap) in manager.trackedEntities) {
            // UUIDs that no longer resolve to a player are skipped.
            val player = Bukkit.getPlayer(playerUUID) ?: continue
            processPlayer(player, furnitureMap)
        }

        manager.lastCullTime = System.nanoTime() - startTime
    }

    private fun processPlayer(player: Player, furnitureMap: ConcurrentHashMap<UUID, FurnitureCullingManager.TrackedFurniture>) {
        val playerEye = player.eyeLocation
        val now = System.nanoTime()

        for (tracked in furnitureMap.values) {
            val entity = tracked.entity
            // Invalid entities or entities in another world are skipped without changing their
            // visibility.
            if (!entity.isValid || player.world.uid != entity.world.uid) continue
            if (!tracked.mechanic.properties.cullable.toBoolean(manager.forceCulling)) {
                manager.ensureVisible(player, tracked)
                continue
            }

            val entityLoc = entity.location
            // Refreshes cullWidth and cullHeight for the current yaw before they are read.
            manager.updateEffectiveDimensions(tracked, entityLoc.yaw)
            val checkWidth = tracked.cullWidth
            val checkHeight = tracked.cullHeight
            if (checkWidth <= 0 && checkHeight <= 0) {
                manager.ensureVisible(player, tracked); continue
            }
            // A non-positive ignoreWidth disables this check. For example, with an ignoreWidth of
            // 1.0, a width of 0.5 stays visible.
            if (manager.ignoreWidth > 0F && checkWidth < manager.ignoreWidth) {
                manager.ensureVisible(player, tracked); continue
            }
            if (manager.ignoreHeight > 0F && checkHeight < manager.ignoreHeight) {
                manager.ensureVisible(player, tracked); continue
            }
            val distSquared = playerEye.distanceSquared(entityLoc)
            // Both sides are squared, so a start of 4 keeps anything within 2 blocks shown.
            if (distSquared < manager.cullingDistanceSquared.start) {
                manager.ensureVisible(player, tracked); continue
            }
            if (distSquared > manager.cullingDistanceSquared.endInclusive) {
                manager.ensureVisible(player, tracked); continue
            }

            val cached = manager.cachedVerdict(player, tracked)
            // The cached verdict is reused while viewChanged reports no change, which avoids
            // calling isOccluded.
            if (cached != null && !manager.viewChanged(cached, playerEye, entityLoc, now)) {
                manager.applyVerdict(player, tracked, cached.occluded)
                continue
            }

            val occluded = manager.isOccluded(playerEye, entityLoc, checkWidth, checkHeight)
            manager.storeVerdict(player, tracked, occluded, playerEye, entityLoc, now)
            manager.applyVerdict(player, tracked, occluded)
        }
    }
}
