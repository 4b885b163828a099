/*
 * Shows a furniture preview through ModelEngine using an invisible, non-persistent ItemDisplay
 * that carries the model and is tagged with PREVIEW_KEY, so removeStrays can sweep up leftovers.
 * show reuses the preview's live entity by teleporting and retinting it, and otherwise calls
 * spawn. spawn attaches the model, hides the base entity, limits visibility to the previewing
 * player and applies the tint. remove clears the preview's reference before it destroys the
 * modeled entity and the display.
 */
package com.nexomc.nexo.mechanics.furniture.preview

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.utils.SchedulerUtils
import com.ticxo.modelengine.api.ModelEngineAPI
import com.ticxo.modelengine.api.entity.data.BukkitEntityData
import com.ticxo.modelengine.api.model.ModeledEntity
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.persistence.PersistentDataType
import kotlin.math.floor

internal object FurniturePreviewModelEngine {
    /**
     * Stored as a byte on every spawned display; removeStrays checks only whether the key is
     * present, not its value.
     */
    val PREVIEW_KEY = NamespacedKey(NexoPlugin.instance(), "furniture_preview")

    fun show(preview: FurniturePreview, state: FurniturePreviewState) {
        val e = preview.megEntity

        // A dead or invalid entity is not teleported, so a fresh one is spawned in its place.
        if (e != null && e.isValid) {
            e.teleportAsync(modelLocation(state))
            tint(e, state)
            return
        }

        spawn(preview, state)
    }

    fun remove(preview: FurniturePreview) {
        val entity = preview.megEntity ?: return
        // Cleared first so that a later show call spawns a new entity instead of reusing this one.
        preview.megEntity = null
        ModelEngineAPI.removeModeledEntity(entity)?.destroy()

        if (!entity.isDead) entity.remove()
    }

    fun removeStrays() {
        SchedulerUtils.runAtWorldEntities<ItemDisplay> { entity ->
            if (entity.persistentDataContainer.has(PREVIEW_KEY)) entity.remove()
        }
    }

    private fun spawn(preview: FurniturePreview, state: FurniturePreviewState) {
        // With no ModelEngine id nothing is spawned and megEntity stays null, so each show call
        // tries the spawn again.
        val modelId = state.mechanic.modelEngineID ?: return
        val location = modelLocation(state)
        val entity = location.world.spawn(location, ItemDisplay::class.java) { e ->
            e.isPersistent = false
            // The display is non-persistent, so it is not saved with the world.
            e.isInvulnerable = true
            e.isSilent = true
            e.isCustomNameVisible = false
            e.persistentDataContainer.set(PREVIEW_KEY, PersistentDataType.BYTE, 1)
        }
        preview.megEntity = entity

        val meg = ModelEngineAPI.getOrCreateModeledEntity(entity)
        meg.addModel(ModelEngineAPI.createActiveModel(modelId), true)
        meg.isModelRotationLocked = false
        meg.isBaseEntityVisible = false
        meg.isSaved = false

        restrictToPreviewer(meg, preview.player)
        tint(entity, state)
    }

    private fun restrictToPreviewer(modelEntity: ModeledEntity, player: Player) {
        (modelEntity.base.data as? BukkitEntityData)?.tracked?.let { tracked ->
            val uuid = player.uniqueId
            // Matching on the captured UUID means only the previewer is sent the model.
            tracked.setPlayerPredicate { it.uniqueId == uuid }
        }
    }

    private fun tint(entity: ItemDisplay, state: FurniturePreviewState) {
        val modelId = state.mechanic.modelEngineID ?: return
        val modeledEntity = ModelEngineAPI.getModeledEntity(entity) ?: return
        // Any missing link (no id, no modeled entity, no model) leaves the tint unchanged.
        val activeModel = modeledEntity.getModel(modelId)?.orElse(null) ?: return
        activeModel.setDefaultTint(if (state.placeable) FurniturePreview.PLACEABLE_COLOR else FurniturePreview.BLOCKED_COLOR)
    }

    /**
     * Flooring y drops the model to the bottom of its block, for example 64.7 becomes 64.0;
     * cloning leaves state.location unchanged.
     */
    private fun modelLocation(state: FurniturePreviewState): Location =
        state.location.clone().apply { y = floor(y) }
}
