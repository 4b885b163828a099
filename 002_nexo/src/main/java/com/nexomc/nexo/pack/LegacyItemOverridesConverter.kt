/*
 * Turns the pack's item model definitions into legacy predicate-based model overrides, which are
 * written into overlays for older pack formats. For each item, walk descends the model tree.
 * Dispatch, select and condition nodes add legacy predicates to the list handed down to their
 * children, and each reference or special leaf emits one ItemOverride with the predicates gathered
 * on its path. The collected overrides are then merged into an item model keyed "item/<name>" and
 * stored in each overlay whose format is not below the pack's minimum.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.utils.logs.Logs
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.item.CompositeItemModel
import team.unnamed.creative.item.ConditionItemModel
import team.unnamed.creative.item.ItemModel
import team.unnamed.creative.item.RangeDispatchItemModel
import team.unnamed.creative.item.ReferenceItemModel
import team.unnamed.creative.item.SelectItemModel
import team.unnamed.creative.item.SpecialItemModel
import team.unnamed.creative.item.property.CompassItemNumericProperty
import team.unnamed.creative.item.property.CustomModelDataItemNumericProperty
import team.unnamed.creative.item.property.DamageItemNumericProperty
import team.unnamed.creative.item.property.HasComponentItemBooleanProperty
import team.unnamed.creative.item.property.NoFieldItemBooleanProperty
import team.unnamed.creative.item.property.NoFieldItemNumericProperty
import team.unnamed.creative.item.property.NoFieldItemStringProperty
import team.unnamed.creative.item.property.TimeItemNumericProperty
import team.unnamed.creative.item.property.UseDurationItemNumericProperty
import team.unnamed.creative.model.ItemOverride
import team.unnamed.creative.model.ItemPredicate
import team.unnamed.creative.model.Model
import team.unnamed.creative.model.ModelTexture
import team.unnamed.creative.model.ModelTextures
import team.unnamed.creative.overlay.Overlay

class LegacyItemOverridesConverter(private val resourcePack: ResourcePack) {

    fun convert() {
        // Legacy overrides are only generated for packs whose minimum format is at most 1.21.3
        val minFormat = resourcePack.formats()?.min()?.major() ?: return
        if (minFormat > NexoOverlay.V1_21_3.format) return

        resourcePack.items().toList().forEach { item ->
            val legacyOverrides: MutableList<ItemOverride> = ObjectArrayList()
            // A failure anywhere in one item's tree skips only that item, with a warning, and the
            // remaining items are still processed.
            try {
                walk(item.model(), emptyList(), legacyOverrides)
            } catch (error: Throwable) {
                Logs.logWarn("Failed to build legacy overrides for ${item.key()}: ${error.message}")
                return@forEach
            }
            // Items whose overrides carry no custom_model_data predicate get no legacy model.
            if (legacyOverrides.none { it.isCustomModelData() }) return@forEach

            // Each overlay whose format is at least minFormat gets its own model, built against
            // whatever that overlay already holds.
            listOf(NexoOverlay.V1_21_1, NexoOverlay.V1_21_3)
                .filter { minFormat <= it.format }
                .forEach { nexoOverlay ->
                    val overlay = nexoOverlay.overlay(resourcePack)
                    overlay.model(legacyModel(item.key(), legacyOverrides, overlay))
                }
        }
    }

    /**
     * For item key minecraft:diamond_sword the model key becomes minecraft:item/diamond_sword.
     * Overrides with predicates are sorted ascending by custom model data, and a missing value
     * counts as 0.
     */
    private fun legacyModel(itemKey: Key, legacyOverrides: List<ItemOverride>, overlay: Overlay): Model {
        val modelKey = Key.key(itemKey.namespace(), "item/${itemKey.value()}")
        val legacyKeys = legacyOverrides
            .filter { it.predicate().isNotEmpty() }
            .sortedBy { it.getCustomModelData() ?: 0 }

        // The model is looked up first in the overlay, then in the pack, then in the vanilla pack.
        // A found model keeps its own overrides, and the new ones are appended after them.
        val existing = overlay.model(modelKey) ?: resourcePack.model(modelKey) ?: VanillaResourcePack.resourcePack.model(modelKey)
        // With no model anywhere, an item/generated model is built. Its single layer is taken from
        // the first predicate-less override's model, else the first override without custom model
        // data, else the model key itself.
        return (existing?.toBuilder() ?: Model.model()
            .key(modelKey).parent(Model.ITEM_GENERATED)
            .textures(
                ModelTextures.builder().layers(
                    ModelTexture.ofKey(
                        legacyOverrides.firstOrNull { it.predicate().isEmpty() }?.model()
                            ?: legacyOverrides.firstOrNull { !it.isCustomModelData() }?.model()
                            ?: modelKey
                    )
                ).build()
            )
        )
            .overrides((existing?.overrides() ?: emptyList()) + legacyKeys)
            .build()
    }

    /**
     * The predicates list holds everything gathered from the root down to this node. Model kinds
     * not matched here add nothing to the output.
     */
    private fun walk(
        model: ItemModel,
        predicates: List<ItemPredicate>,
        out: MutableList<ItemOverride>
    ) {
        when (model) {
            is ReferenceItemModel -> out += ItemOverride.of(model.model(), predicates)
            is SpecialItemModel -> {
                out += ItemOverride.of(model.base(), predicates)
            }
            // Only the first model of a composite is converted.
            is CompositeItemModel -> model.models().firstOrNull()?.let { walk(it, predicates, out) }
            is RangeDispatchItemModel -> walkRangeDispatch(model, predicates, out)
            is SelectItemModel -> walkSelect(model, predicates, out)
            is ConditionItemModel -> walkCondition(model, predicates, out)
        }
    }

    private fun walkRangeDispatch(
        model: RangeDispatchItemModel,
        predicates: List<ItemPredicate>,
        out: MutableList<ItemOverride>
    ) {
        // Converts each entry's threshold into the matching legacy predicates.
        val scale = model.scale().takeIf { it != 0F } ?: 1F
        // Custom model data thresholds are truncated to an int, so 3.9 becomes 3. Damage and pull
        // thresholds are not divided by scale. Unmapped properties add no predicate, so their
        // entries carry only the parent's predicates.
        val predicateFor: (Float) -> List<ItemPredicate> = when (val property = model.property()) {
            is CustomModelDataItemNumericProperty -> { t -> listOf(ItemPredicate.customModelData(t.toInt())) }
            is TimeItemNumericProperty -> { t -> listOf(ItemPredicate.time(t / scale)) }
            is CompassItemNumericProperty -> { t -> listOf(ItemPredicate.angle(t / scale)) }
            is DamageItemNumericProperty -> { t -> listOf(ItemPredicate.damaged(), ItemPredicate.damage(t)) }
            is UseDurationItemNumericProperty -> { t -> listOf(ItemPredicate.pulling(), ItemPredicate.pull(t)) }
            is NoFieldItemNumericProperty if property.key().value() == "crossbow/pull" ->
                { t -> listOf(ItemPredicate.pulling(), ItemPredicate.pull(t)) }
            else -> { _ -> emptyList() }
        }
        model.entries().forEach { entry ->
            walk(entry.model(), predicates + predicateFor(entry.threshold()), out)
        }
        // The fallback is walked with the parent's predicates only, so its override has no
        // threshold predicate.
        model.fallback()?.let { walk(it, predicates, out) }
    }

    private fun walkSelect(
        model: SelectItemModel,
        predicates: List<ItemPredicate>,
        out: MutableList<ItemOverride>
    ) {
        // Only charge_type selections map to legacy predicates.
        val property = model.property()
        val isChargeType = property is NoFieldItemStringProperty
                && property.key().value() == "charge_type"

        if (isChargeType) {
            model.cases().forEach { case ->
                val caseValue = runCatching { case.`when`().firstOrNull()?.asString }.getOrNull()
                val extra = when (caseValue) {
                    "rocket" -> ItemPredicate.firework()
                    "arrow" -> ItemPredicate.charged()
                    else -> null
                }
                walk(case.model(), predicates + listOfNotNull(extra), out)
            }
            model.fallback()?.let { walk(it, predicates, out) }
        } else {
            // Other selections only use the fallback, or the first case when there is none.
            (model.fallback() ?: model.cases().firstOrNull()?.model())?.let { walk(it, predicates, out) }
        }
    }

    private fun walkCondition(
        model: ConditionItemModel,
        predicates: List<ItemPredicate>,
        out: MutableList<ItemOverride>
    ) {
        val condition = model.condition()
        // using_item maps to blocking unless the true branch is a pull dispatch; that dispatch
        // already adds the pulling predicate itself.
        val extra = when {
            condition is NoFieldItemBooleanProperty && condition.key().value() == "broken" ->
                ItemPredicate.broken()
            condition is NoFieldItemBooleanProperty && condition.key().value() == "fishing_rod/cast" ->
                ItemPredicate.cast()
            condition is NoFieldItemBooleanProperty && condition.key().value() == "using_item" ->
                if (model.onTrue().isPullDispatch()) null else ItemPredicate.blocking()

            condition is HasComponentItemBooleanProperty -> null

            else -> null
        }
        // Both branches are always walked: the true branch gets the extra predicate, and the false
        // branch gets only the inherited ones.
        walk(model.onTrue(), predicates + listOfNotNull(extra), out)
        walk(model.onFalse(), predicates, out)
    }

    /**
     * Matches the same property kinds that walkRangeDispatch maps to pulling and pull predicates.
     */
    private fun ItemModel.isPullDispatch(): Boolean {
        val self = this as? RangeDispatchItemModel ?: return false
        val property = self.property() ?: return false
        return property is UseDurationItemNumericProperty
                || (property is NoFieldItemNumericProperty && property.key().value() == "crossbow/pull")
    }

    /**
     * The predicate value is turned into text and parsed, so text that is not an integer gives
     * null, which legacyModel sorts as 0.
     */
    private fun ItemOverride.getCustomModelData(): Int? = predicate().firstOrNull { it.name() == "custom_model_data" }?.value()?.toString()?.toIntOrNull()

    private fun ItemOverride.isCustomModelData(): Boolean = predicate().any { it.name() == "custom_model_data" }
}
