package com.nexomc.nexo.compatibilities.worldguard

import com.nexomc.nexo.utils.logs.Logs
import com.sk89q.worldguard.WorldGuard
import com.sk89q.worldguard.protection.flags.StateFlag
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException

/**
 * The region flags for furniture. They are registered with WorldGuard while the plug-in loads; each stays null
 * when WorldGuard is absent or another plug-in holds its name with a flag of another kind.
 */
object NexoWorldguardFlags {
    var FURNITURE_INTERACT_FLAG: StateFlag? = null; private set
    var FURNITURE_TOGGLE_LIGHT_FLAG: StateFlag? = null; private set
    var FURNITURE_SIT_FLAG: StateFlag? = null; private set
    var FURNITURE_OPEN_STORAGE_FLAG: StateFlag? = null; private set
    var FURNITURE_CLICKACTION_FLAG: StateFlag? = null; private set
    var FURNITURE_CYCLE_STATE_FLAG: StateFlag? = null; private set
    var FURNITURE_ROTATE_FLAG: StateFlag? = null; private set

    fun registerFlags() {
        FURNITURE_INTERACT_FLAG = register("nexo-furniture-interact")
        FURNITURE_TOGGLE_LIGHT_FLAG = register("nexo-furniture-toggle-light")
        FURNITURE_SIT_FLAG = register("nexo-furniture-sit")
        FURNITURE_OPEN_STORAGE_FLAG = register("nexo-furniture-open-storage")
        FURNITURE_CLICKACTION_FLAG = register("nexo-furniture-clickaction")
        FURNITURE_CYCLE_STATE_FLAG = register("nexo-furniture-cycle-state")
        FURNITURE_ROTATE_FLAG = register("nexo-furniture-rotate")
    }

    fun furnitureFlags(): List<StateFlag> = listOfNotNull(
        FURNITURE_INTERACT_FLAG, FURNITURE_TOGGLE_LIGHT_FLAG, FURNITURE_SIT_FLAG, FURNITURE_OPEN_STORAGE_FLAG,
        FURNITURE_CLICKACTION_FLAG, FURNITURE_CYCLE_STATE_FLAG, FURNITURE_ROTATE_FLAG,
    )

    // A flag of this name registered before (by an earlier load) is taken over when it is a state flag.
    private fun register(name: String): StateFlag? {
        val registry = WorldGuard.getInstance().flagRegistry
        return try {
            StateFlag(name, false).also(registry::register)
        } catch (_: FlagConflictException) {
            (registry.get(name) as? StateFlag).also { if (it == null) Logs.logError("WorldGuard flag $name is taken by another plug-in") }
        }
    }
}
