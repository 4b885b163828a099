/*
 * Connects Nexo furniture to WorldGuard region flags. On a Nexo furniture interaction it reads the
 * standard interact flag and then each custom furniture flag, turning ALLOW and DENY into event
 * results only for actions the furniture's mechanic supports. For WorldGuard's own UseEntityEvent
 * on furniture or seats, it allows the use when any relevant custom flag is ALLOW. Seat mounts are
 * handled in two passes: a LOWEST-priority handler stamps metadata on the rider, and a
 * HIGHEST-priority handler un-cancels the mount when isSeatMountAllowed agrees. None of the
 * handlers changes an outcome for a player who has WorldGuard bypass in that world.
 */
package com.nexomc.nexo.compatibilities.worldguard

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.events.furniture.NexoFurnitureInteractEvent
import com.nexomc.nexo.compatibilities.CompatibilityProvider
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags.FURNITURE_CLICKACTION_FLAG
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags.FURNITURE_CYCLE_STATE_FLAG
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags.FURNITURE_INTERACT_FLAG
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags.FURNITURE_OPEN_STORAGE_FLAG
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags.FURNITURE_ROTATE_FLAG
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags.FURNITURE_SIT_FLAG
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags.FURNITURE_TOGGLE_LIGHT_FLAG
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldguard.WorldGuard
import com.sk89q.worldguard.bukkit.WorldGuardPlugin
import com.sk89q.worldguard.bukkit.event.entity.UseEntityEvent
import com.sk89q.worldguard.protection.flags.Flags
import com.sk89q.worldguard.protection.flags.StateFlag
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.entity.EntityMountEvent
import org.bukkit.metadata.FixedMetadataValue

class WorldGuardCompatibility : CompatibilityProvider<WorldGuardPlugin>() {

    @EventHandler(priority = EventPriority.LOWEST)
    fun NexoFurnitureInteractEvent.onInteract() {
        val wgPlatform = WorldGuard.getInstance().platform
        // If the WorldGuard plugin reference is null, the event is left untouched.
        val localPlayer = plugin?.wrapPlayer(player) ?: return
        val world = BukkitAdapter.adapt(baseEntity.world)
        if (wgPlatform.sessionManager.hasBypass(localPlayer, world)) return

        val query = wgPlatform.regionContainer.createQuery()
        val location = BukkitAdapter.adapt(baseEntity.location)

        // A null state, meaning no region sets the flag, keeps the current useFurniture. Because
        // the custom interact flag is applied afterwards, it wins over Flags.INTERACT whenever it
        // is set, for example INTERACT=DENY followed by the furniture flag ALLOW gives ALLOW.
        useFurniture = query.queryState(location, localPlayer, Flags.INTERACT).toResult(useFurniture)

		query.queryState(location, localPlayer, FURNITURE_INTERACT_FLAG)
            ?.let { useFurniture = it.toResult(useFurniture) }
        // Each takeIf drops the queried state when the mechanic lacks that feature, so the flag
        // cannot change a permission for an action this furniture never offers.
        query.queryState(location, localPlayer, FURNITURE_TOGGLE_LIGHT_FLAG)
            ?.takeIf { mechanic.light.toggleable }
            ?.let { canToggleLight = it.toResult(canToggleLight) }
        query.queryState(location, localPlayer, FURNITURE_SIT_FLAG)
            ?.takeIf { mechanic.hasSeats }
            ?.let { canSit = it.toResult(canSit) }
        query.queryState(location, localPlayer, FURNITURE_OPEN_STORAGE_FLAG)
            ?.takeIf { mechanic.isStorage }
            ?.let { canOpenStorage = it.toResult(canOpenStorage) }
        query.queryState(location, localPlayer, FURNITURE_CLICKACTION_FLAG)
            ?.takeIf { mechanic.clickActions.isNotEmpty() }
            ?.let { canRunAction = it.toResult(canRunAction) }
        query.queryState(location, localPlayer, FURNITURE_CYCLE_STATE_FLAG)
            ?.takeIf { mechanic.states != null }
            ?.let { canCycleState = it.toResult(canCycleState) }
        query.queryState(location, localPlayer, FURNITURE_ROTATE_FLAG)
            ?.takeIf { mechanic.rotatable.shouldRotate(player) }
            ?.let { canRotate = it.toResult(canRotate) }
    }

    @EventHandler(priority = EventPriority.LOW)
    fun onUseFurniture(event: UseEntityEvent) {
        // WorldGuard has already allowed the use, so there is nothing to override.
        if (event.result == Event.Result.ALLOW) return

        val flagsToCheck = when {
            NexoFurniture.isFurniture(event.entity) -> NexoWorldguardFlags.furnitureFlags()
            // listOfNotNull handles an unregistered sit flag by producing an empty list, which
            // anyFlagAllows treats as not allowed.
            FurnitureSeat.isSeat(event.entity) -> listOfNotNull(NexoWorldguardFlags.FURNITURE_SIT_FLAG)
            else -> return
        }

        val player = event.cause.firstPlayer ?: return
        val location = event.entity.location

        // This handler can only turn a denial into an allow; it never denies anything itself.
        if (anyFlagAllows(player, location, flagsToCheck)) event.setAllowed(true)
    }

    @EventHandler(priority = EventPriority.LOWEST)
    fun onSeatMountEarly(event: EntityMountEvent) {
        // This is the same check the HIGHEST-priority pass uses, so only mounts that will later be
        // un-cancelled receive the metadata.
        if (!isSeatMountAllowed(event)) return

        // Marks the entity with WorldGuard's last-message timestamp before WorldGuard handles the mount
        event.entity.setMetadata(WG_DENY_MESSAGE_KEY, FixedMetadataValue(plugin ?: return, System.currentTimeMillis()))
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onSeatMount(event: EntityMountEvent) {
        // Only mounts that some earlier handler cancelled need to be restored.
        if (!event.isCancelled) return
        if (!isSeatMountAllowed(event)) return

        event.isCancelled = false
    }

    private fun isSeatMountAllowed(event: EntityMountEvent): Boolean {
        if (!FurnitureSeat.isSeat(event.mount)) return false
        val sitFlag = NexoWorldguardFlags.FURNITURE_SIT_FLAG ?: return false
        val player = event.entity as? Player ?: return false

        val wgPlatform = WorldGuard.getInstance().platform
        val localPlayer = plugin?.wrapPlayer(player) ?: return false
        if (wgPlatform.sessionManager.hasBypass(localPlayer, BukkitAdapter.adapt(event.mount.world))) return false

        val query = wgPlatform.regionContainer.createQuery()
        val location = BukkitAdapter.adapt(event.mount.location)
        // If RIDE or INTERACT already permits the player, WorldGuard will not block the mount, so
        // no override is needed.
        if (query.testBuild(location, localPlayer, Flags.RIDE, Flags.INTERACT)) return false
        // The player's own position and the seat must fall in exactly the same set of regions. A
        // seat across a region border is refused even if the sit flag allows it.
        if (query.getApplicableRegions(BukkitAdapter.adapt(player.location)).regions !=
            query.getApplicableRegions(location).regions) return false
        // Only an explicit ALLOW counts; an unset flag (null) or DENY both return false.
        return query.queryState(location, localPlayer, sitFlag) == StateFlag.State.ALLOW
    }

    private fun anyFlagAllows(player: Player, location: Location, flags: List<StateFlag>): Boolean {
        // Returns before any WorldGuard lookup when there is nothing to check.
        if (flags.isEmpty()) return false

        val wgPlatform = WorldGuard.getInstance().platform
        val localPlayer = plugin?.wrapPlayer(player) ?: return false
        if (wgPlatform.sessionManager.hasBypass(localPlayer, BukkitAdapter.adapt(location.world))) return false

        val query = wgPlatform.regionContainer.createQuery()
        val adaptedLocation = BukkitAdapter.adapt(location)
        // Stops at the first flag whose state is ALLOW, so the order of the list does not change
        // the outcome.
        return flags.any { flag ->
            query.queryState(adaptedLocation, localPlayer, flag) == StateFlag.State.ALLOW
        }
    }

    /**
     * ALLOW and DENY map directly; null falls through to the given result. For example, a null
     * state with result ALLOW stays ALLOW, while DENY gives DENY whatever was passed.
     */
    private fun StateFlag.State?.toResult(result: Event.Result = Event.Result.DEFAULT): Event.Result = when (this) {
        StateFlag.State.ALLOW -> Event.Result.ALLOW
        StateFlag.State.DENY -> Event.Result.DENY
        else -> result
    }

    companion object {
        private const val WG_DENY_MESSAGE_KEY = "worldguard.region.lastMessage"
    }
}
