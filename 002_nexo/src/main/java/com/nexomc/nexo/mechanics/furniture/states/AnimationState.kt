/*
 * Plays and stops a named ModelEngine animation on a furniture entity as its state is set or
 * unset, using lerp, speed and force values from the state's section. Both hooks resolve the
 * furniture mechanic, then the modeled entity, then one model, and return quietly when any of
 * these is missing.
 */
package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.utils.PluginUtils
import com.nexomc.nexo.utils.durationOrNull
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.ticks
import com.ticxo.modelengine.api.ModelEngineAPI
import kotlin.jvm.optionals.getOrNull
import kotlin.time.Duration
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay

/**
 * Missing keys fall back to zero lerp times, speed 1.0 and force true.
 */
class AnimationState(
    section: ConfigurationSection,
    val animation: String = section.stringOrEmpty("animation"),
    val lerpIn: Duration = section.durationOrNull("lerp_in") ?: Duration.ZERO,
    val lerpOut: Duration = section.durationOrNull("lerp_out") ?: Duration.ZERO,
    val speed: Double = section.getDouble("speed", 1.0),
    val force: Boolean = section.getBoolean("force", true),
): FurnitureState(section) {

    /**
     * Construction fails unless ModelEngine is enabled, so such a state can't be loaded without
     * it.
     */
    init {
        if (!PluginUtils.isModelEngineEnabled())
            throw IllegalArgumentException("$type is only allowed when ModelEngine is on the server")
    }

    override fun doUnsetState(baseEntity: ItemDisplay) {
        val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return
        if (!mechanic.isModelEngine) return
        val modeledEntity = ModelEngineAPI.getModeledEntity(baseEntity) ?: return
        // An entity with exactly one model uses it; otherwise the model is looked up by the
        // mechanic's ModelEngine id, which must not be null here.
        val model = modeledEntity.models.values.singleOrNull() ?: modeledEntity.getModel(mechanic.modelEngineID!!)?.getOrNull() ?: return
        model.animationHandler.stopAnimation(animation)
     }

    /**
     * For example, a lerp-in of 10 ticks reaches ModelEngine as 0.5.
     */
    override fun doSetState(baseEntity: ItemDisplay) {
        val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return
        if (!mechanic.isModelEngine) return
        val modeledEntity = ModelEngineAPI.getModeledEntity(baseEntity) ?: return
        val model = modeledEntity.models.values.singleOrNull() ?: modeledEntity.getModel(mechanic.modelEngineID!!)?.getOrNull() ?: return
        // Both lerp times are converted from ticks to seconds before being passed to ModelEngine.
        model.animationHandler.playAnimation(animation, lerpIn.ticks / 20.0, lerpOut.ticks / 20.0, speed, force)
    }
}
