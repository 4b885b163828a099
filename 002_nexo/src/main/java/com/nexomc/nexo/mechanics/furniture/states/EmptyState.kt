/*
 * State with the fixed ID and DEFAULT type and no conditions, so canRun passes for every player;
 * only its timed transitions are configurable.
 */
package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.utils.durationOrNull
import kotlin.time.Duration
import org.bukkit.configuration.ConfigurationSection

class EmptyState(
    resetAfter: Duration? = null,
    nextAfter: Duration? = null,
) : FurnitureState(id = ID, type = FurnitureStateType.DEFAULT, resetAfter = resetAfter, nextAfter = nextAfter) {

    /**
     * Ignores the section's name, type and conditions.
     */
    constructor(section: ConfigurationSection) : this(
        resetAfter = section.durationOrNull("reset_after"),
        nextAfter = section.durationOrNull("next_after"),
    )

    companion object {
        const val ID = ""
    }
}
