/*
 * Swaps a furniture's ModelEngine model for modelID while the state is set, and puts the
 * mechanic's own model back when it is unset. Both directions first look up the furniture's
 * mechanic and its modeled entity, and return without change if either is missing. Construction
 * throws unless `value` names a model and ModelEngine is enabled.
 */
package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.utils.PluginUtils
import com.nexomc.nexo.utils.stringOrNull
import com.ticxo.modelengine.api.ModelEngineAPI
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay

/** Swaps the furniture's ModelEngine model for the one in `value`. */
class ModelEngineState(
    section: ConfigurationSection,
    val modelID: String = section.stringOrNull("value") ?: throw IllegalArgumentException("Furniture-state ${section.name} names no model in value"),
) : FurnitureState(section) {

    /**
     * Checked on construction, so the state is rejected when it is parsed, before any set or unset
     * reaches ModelEngineAPI.
     */
    init {
        if (!PluginUtils.isModelEngineEnabled())
            throw IllegalArgumentException("$type is only allowed when ModelEngine is on the server")
    }

    /**
     * The mechanic's default model, if it has one, is removed before modelID is added, so of the
     * two only modelID remains.
     */
    override fun doSetState(baseEntity: ItemDisplay) {
        val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return
        val modeledEntity = ModelEngineAPI.getModeledEntity(baseEntity) ?: return
        mechanic.modelEngineID?.let { modeledEntity.removeModel(it) }
        modeledEntity.addModel(ModelEngineAPI.createActiveModel(modelID), true)
    }

    /**
     * Mirrors doSetState: modelID is removed first, then the mechanic's default model, if any, is
     * added back.
     */
    override fun doUnsetState(baseEntity: ItemDisplay) {
        val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return
        val modeledEntity = ModelEngineAPI.getModeledEntity(baseEntity) ?: return
        modeledEntity.removeModel(modelID)
        mechanic.modelEngineID?.let { modeledEntity.addModel(ModelEngineAPI.createActiveModel(it), true) }
    }
}
