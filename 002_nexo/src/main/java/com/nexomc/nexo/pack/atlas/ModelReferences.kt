/*
 * Collects the model keys that item model trees and blockstates point to, and rebuilds both with
 * every such key passed through a remap function. Item models are walked recursively: reference
 * nodes hold the keys, range dispatch, select, condition and composite nodes only nest further
 * models, and any other node type has no keys. Blockstates hold keys in the variants of both their
 * variant map and their multipart selectors. The collecting and remapping functions visit the same
 * nodes, so each key that referencedModels reports is one that remapModels rewrites.
 */
package com.nexomc.nexo.pack.atlas

import com.nexomc.nexo.utils.mapCapacity
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap
import net.kyori.adventure.key.Key
import team.unnamed.creative.blockstate.BlockState
import team.unnamed.creative.blockstate.MultiVariant
import team.unnamed.creative.blockstate.Selector
import team.unnamed.creative.item.CompositeItemModel
import team.unnamed.creative.item.ConditionItemModel
import team.unnamed.creative.item.Item
import team.unnamed.creative.item.ItemModel
import team.unnamed.creative.item.RangeDispatchItemModel
import team.unnamed.creative.item.ReferenceItemModel
import team.unnamed.creative.item.SelectItemModel

fun referencedModels(itemModel: ItemModel): Set<Key> {
    // Results go into one shared set, so a model referenced from several branches appears once.
    return buildSet { collectReferencedModels(this, itemModel) }
}

fun Item.remapModels(remap: (Key) -> Key): Item {
    // Only the model tree is rebuilt; the item key and its animation and GUI settings are carried
    // over as they are.
    return Item.item(key(), remapItemModel(model(), remap), handAnimationOnSwap(), oversizedInGui(), swapAnimationScale())
}

fun referencedModels(blockState: BlockState): Set<Key> {
    return buildSet {
        blockState.variants().values.forEach { multiVariant -> multiVariant.variants().forEach { add(it.model()) } }
        // Variants from the variant map and from multipart selectors land in the same set, so a
        // model used by both counts once.
        blockState.multipart().forEach { selector -> selector.variant().variants().forEach { add(it.model()) } }
    }
}

fun BlockState.remapModels(remap: (Key) -> Key): BlockState {
    // Keeps the variant order of the original blockstate
    val remappedVariants = Object2ObjectLinkedOpenHashMap<String, MultiVariant>(mapCapacity(variants().size).coerceAtLeast(16))
    variants().forEach { (state, multiVariant) -> remappedVariants[state] = multiVariant.remapModels(remap) }
    return BlockState.of(
        key(),
        remappedVariants,
        multipart().map { selector -> Selector.of(selector.condition(), selector.variant().remapModels(remap)) },
    )
}

/**
 * Adds keys into the caller's set instead of returning sets per node, so nested branches need no
 * merging.
 */
private fun collectReferencedModels(set: MutableSet<Key>, itemModel: ItemModel) {
    when (itemModel) {
        is ReferenceItemModel -> set += itemModel.model()
        is RangeDispatchItemModel -> {
            itemModel.entries().forEach { collectReferencedModels(set, it.model()) }
            // A missing fallback is skipped, not treated as an error.
            itemModel.fallback()?.let { collectReferencedModels(set, it) }
        }

        is SelectItemModel -> {
            itemModel.cases().forEach { collectReferencedModels(set, it.model()) }
            itemModel.fallback()?.let { collectReferencedModels(set, it) }
        }

        is ConditionItemModel -> {
            collectReferencedModels(set, itemModel.onTrue())
            collectReferencedModels(set, itemModel.onFalse())
        }

        is CompositeItemModel -> itemModel.models().forEach { collectReferencedModels(set, it) }
        else -> Unit
    }
}

/**
 * Each nested node is rebuilt with its property, scale, thresholds, cases, condition, tints and
 * transformation kept; only keys in reference nodes change. Unknown node types are returned as the
 * same instance.
 */
private fun remapItemModel(itemModel: ItemModel, remap: (Key) -> Key): ItemModel = when (itemModel) {
    is ReferenceItemModel -> ItemModel.reference(remap(itemModel.model()), itemModel.tints(), itemModel.transformation())
    is RangeDispatchItemModel -> ItemModel.rangeDispatch(
        itemModel.property(),
        itemModel.scale(),
        itemModel.entries().map { RangeDispatchItemModel.Entry.entry(it.threshold(), remapItemModel(it.model(), remap)) },
        itemModel.fallback()?.let { remapItemModel(it, remap) },
        itemModel.transformation(),
    )

    is SelectItemModel -> ItemModel.select(
        itemModel.property(),
        itemModel.cases().map { SelectItemModel.Case._case(remapItemModel(it.model(), remap), it.`when`()) },
        itemModel.fallback()?.let { remapItemModel(it, remap) },
        itemModel.transformation(),
    )

    is ConditionItemModel -> ItemModel.conditional(
        itemModel.condition(),
        remapItemModel(itemModel.onTrue(), remap),
        remapItemModel(itemModel.onFalse(), remap),
        itemModel.transformation(),
    )

    is CompositeItemModel -> ItemModel.composite(
        itemModel.models().map { remapItemModel(it, remap) },
        itemModel.transformation(),
    )

    else -> itemModel
}

private fun MultiVariant.remapModels(remap: (Key) -> Key): MultiVariant {
    // Going through toBuilder keeps each variant's other settings and swaps only the model key.
    return MultiVariant.of(variants().map { it.toBuilder().model(remap(it.model())).build() })
}
