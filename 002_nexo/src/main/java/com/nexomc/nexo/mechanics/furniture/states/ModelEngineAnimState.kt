/*
 * Combines a ModelEngineState and an AnimationState, both built from this same section.
 */
package com.nexomc.nexo.mechanics.furniture.states

import org.bukkit.configuration.ConfigurationSection

/** Swaps the ModelEngine model (`value`) and plays an `animation` on it. */
class ModelEngineAnimState(section: ConfigurationSection) : FurnitureState(section) {
    /**
     * Constructing this throws as ModelEngineState does when ModelEngine is off or `value` is
     * missing.
     */
    private val model = ModelEngineState(section)
    private val animation = AnimationState(section)

    override fun doSetState(baseEntity: org.bukkit.entity.ItemDisplay) {
        model.setState(baseEntity)
        animation.setState(baseEntity)
    }

    /**
     * Unsets in reverse of doSetState: the animation first, then the model it runs on.
     */
    override fun doUnsetState(baseEntity: org.bukkit.entity.ItemDisplay) {
        animation.unsetState(baseEntity)
        model.unsetState(baseEntity)
    }
}
