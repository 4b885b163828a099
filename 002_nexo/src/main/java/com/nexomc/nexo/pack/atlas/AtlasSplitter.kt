/*
 * Reassigns the textures that block and item models render between the items- and blocks-atlases
 * of the modern overlays, and builds one combined blocks-atlas for the premodern overlays. split()
 * is the only entry point, and its steps run in a fixed order. It repairs "#missing" face
 * references, then collects the model roots of blockstates and item definitions and uses the
 * ModelGraph to find the textures each root ends up rendering. It then decides per texture whether
 * a side-specific clone is needed, which TextureCloner writes into the pack. Finally it rewrites
 * or clones the affected models, remaps definitions and blockstates inside each modern overlay,
 * and writes the atlases, mutating the shared resourcePack along the way.
 */
package com.nexomc.nexo.pack.atlas

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.pack.NexoOverlay
import com.nexomc.nexo.pack.VanillaResourcePack
import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.toPngBytes

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap

import java.awt.Color
import java.awt.image.BufferedImage

import net.kyori.adventure.key.Key

import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.base.CubeFace
import team.unnamed.creative.base.Writable
import team.unnamed.creative.blockstate.BlockState
import team.unnamed.creative.item.Item
import team.unnamed.creative.model.ElementFace
import team.unnamed.creative.model.Model
import team.unnamed.creative.model.ModelTextures
import team.unnamed.creative.overlay.Overlay
import team.unnamed.creative.overlay.ResourceContainer
import team.unnamed.creative.texture.Texture

/**
 * Splits the textures used by item- and block-models over the separate items- and blocks-atlas of
 * the modern overlays. A texture that cannot be atlased on the side that needs it is cloned for that
 * side, and the models using it are rewritten in place or cloned. Premodern overlays get one
 * unified blocks-atlas instead.
 */
class AtlasSplitter(private val resourcePack: ResourcePack) {

    /**
     * A getter, so VanillaResourcePack.resourcePack is read again on every access rather than
     * captured once.
     */
    private val vanillaPack: ResourcePack get() = VanillaResourcePack.resourcePack

    /**
     * NexoOverlay entries from V1_21_11 onward count as modern, which relies on the enum's
     * declaration order; the entries before it form premodernOverlays.
     */
    private val modernOverlays = NexoOverlay.entries.dropWhile { it != NexoOverlay.V1_21_11 }.map { it.overlay(resourcePack) }
    private val premodernOverlays = NexoOverlay.entries.takeWhile { it != NexoOverlay.V1_21_11 }.map { it.overlay(resourcePack) }
    /**
     * The graph resolves models across the base pack and the modern overlays only; premodern
     * overlays are handled separately by writeUnifiedAtlas.
     */
    private val graph = ModelGraph(resourcePack, modernOverlays)
    private val cloner = TextureCloner(resourcePack)

    /**
     * Missing-texture references are repaired first, so the placeholder variables they point at
     * are in the pack before any model or definition is examined.
     */
    fun split() {
        fixMissingTextureReferences()
        // A null owner marks a blockstate from the base pack; otherwise the pair carries the
        // modern overlay that defines it.
        val states = resourcePack.blockStates().map { it to null } + modernOverlays.flatMap { overlay -> overlay.blockStates().map { it to overlay } }

        val stateKeys = states.mapTo(mutableSetOf()) { it.first.key() }
        // Every model root referenced by any pack or modern-overlay blockstate, including variants
        // and multipart cases.
        val packStateRoots = states.flatMapTo(mutableSetOf()) { (state) -> referencedModels(state) }
        // Vanilla blockstates the pack does not override still matter if one of their models reaches the pack
        val vanillaStateRoots = vanillaPack.blockStates().asSequence()
            .filter { it.key() !in stateKeys }
            .flatMap { referencedModels(it) }
            .filterTo(mutableSetOf()) { graph.touchesPack(it) }
        // Block roots combine pack blockstates with vanilla blockstates whose models reach into
        // the pack.
        val stateRoots = packStateRoots + vanillaStateRoots
        // Textures reached from any blockstate root, after the graph resolves texture variables
        // through parent models.
        val stateTextures = stateRoots.flatMapTo(mutableSetOf()) { graph.effectiveTextures(it).values }

        // A pack item definition shadows the vanilla definition with the same id. A vanilla definition
        // only matters if it renders a model the pack touches.
        val packDefinitions = resourcePack.items().map { it to null } +
            modernOverlays.flatMap { overlay -> overlay.items().map { it to overlay } }
        // Keys of the pack definitions, used to drop vanilla definitions that the pack overrides.
        val packDefinitionKeys = packDefinitions.mapTo(mutableSetOf()) { (definition) -> definition.key() }
        // Pack definitions are flagged vanilla=false and always stay on the items side; vanilla
        // definitions are kept only when one of their model roots touches the pack.
        val definitions = (
            packDefinitions.map { (definition, overlay) -> splitDefinition(definition, overlay, false) } +
                vanillaPack.items()
                    .filterNot { it.key() in packDefinitionKeys }
                    .filter { referencedModels(it.model()).any { root -> graph.touchesPack(root) } }
                    .map { splitDefinition(it, null, true) }
            )

        // User atlas sources of the pack and its modern overlays, per atlas
        val baseItemSources = resourcePack.atlas(Atlas.ITEMS)?.sources().orEmpty()
        // Sources from the base pack and every modern overlay are merged, and distinct() removes
        // repeats declared in several places.
        val itemSources = (baseItemSources + modernOverlays.flatMap { it.atlas(Atlas.ITEMS)?.sources().orEmpty() }).distinct()
        val blockSources = (resourcePack.atlas(Atlas.BLOCKS)?.sources().orEmpty() + modernOverlays.flatMap { it.atlas(Atlas.BLOCKS)?.sources().orEmpty() }).distinct()
        // When the vanilla pack has no items-atlas, a built-in copy of the modern vanilla item
        // sources is used instead.
        val vanillaItemSources = vanillaPack.atlas(Atlas.ITEMS)?.sources() ?: modernVanillaItemSources
        // The vanilla blocks-atlas is trusted only if the vanilla pack also has an items-atlas; a
        // blocks-atlas on its own falls back to the built-in modern block sources.
        val vanillaBlockSources = vanillaPack.atlas(Atlas.BLOCKS)?.sources()?.takeIf { vanillaPack.atlas(Atlas.ITEMS) != null } ?: modernVanillaBlockSources
        val itemVirtualSources = virtualOnly(itemSources)
        val blockVirtualSources = virtualOnly(blockSources)
        // allSources is used by the cloner and by the missing-texture check to decide which
        // sprites already exist.
        val allSources = itemSources + blockSources + vanillaItemSources + vanillaBlockSources

        // Definitions use the items-atlas, unless a vanilla definition is not locked to it and
        // renders a texture of the blocks-atlas
        val (itemDefinitions, blockDefinitions) = definitions.partition { definition ->
            !definition.vanilla ||
                definition.textures.any { itemsLocked(itemVirtualSources, vanillaItemSources, it) } ||
                definition.textures.none {
                    // A vanilla definition moves to the blocks side only when none of its textures
                    // is items-locked and at least one is blocks-locked or used by a blockstate.
                    // For example, a vanilla definition whose only texture is covered by the
                    // "block/" directory source and by no items source goes to blockDefinitions.
                    blocksLocked(blockVirtualSources, vanillaBlockSources, it) || it in stateTextures
                }
        }

        // A texture can appear in both blockTextures and itemTextures; the item loop below treats
        // that overlap as a reason to clone.
        val blockTextures = stateTextures + blockDefinitions.flatMap { it.textures }
        val itemTextures = itemDefinitions.flatMapTo(mutableSetOf()) { it.textures }
        // A texture that cannot be atlased on a side is cloned for that side
        val blockRemap = mutableMapOf<Key, Key>()
        val itemRemap = mutableMapOf<Key, Key>()
        // Sorting by key makes clone keys and write order deterministic between runs.
        for (texture in blockTextures.sortedBy { it.asString() }) {
            // A texture already covered by a blocks source needs no block-side copy.
            if (blocksLocked(blockVirtualSources, vanillaBlockSources, texture)) continue
            // A block-side clone is needed when the items atlas claims the texture, or when it
            // exists only in vanilla and no pack copy exists to list as a single source.
            val needsClone = itemsLocked(itemVirtualSources, vanillaItemSources, texture) ||
                (vanillaTexture(texture) != null && packTexture(texture) == null)
            if (needsClone) blockRemap[texture] = atlasCloneKey(texture, "block")
        }
        for (texture in itemTextures.sortedBy { it.asString() }) {
            if (itemsLocked(itemVirtualSources, vanillaItemSources, texture)) continue
            // The item side also clones any texture shared with the block side, so each atlas ends
            // up with its own sprite.
            val needsClone = blocksLocked(blockVirtualSources, vanillaBlockSources, texture) || texture in blockTextures ||
                (vanillaTexture(texture) != null && packTexture(texture) == null)
            if (needsClone) itemRemap[texture] = atlasCloneKey(texture, "item")
        }
        // Clones are materialized before redirectMissingItemTextures adds its placeholder entries
        // to itemRemap, so the placeholder is never cloned.
        val itemCloneSources = cloner.materialize(itemRemap, "item", allSources)
        val blockCloneSources = cloner.materialize(blockRemap, "block", allSources)
        // itemRemap is mutable here: unresolvable item textures are mapped to MISSING_TEXTURE so
        // they are rewritten in the models like clones.
        redirectMissingItemTextures(itemTextures, itemRemap, allSources)

        val itemRoots = itemDefinitions.flatMapTo(mutableSetOf()) { it.roots }
        val blockRoots = stateRoots + blockDefinitions.flatMapTo(mutableSetOf()) { it.roots }
        // chainKeys gives the models reachable from a root; a root found in both chains is shared
        // by items and blocks.
        val itemChain = itemRoots.flatMapTo(mutableSetOf(), graph::chainKeys)
        val blockChain = blockRoots.flatMapTo(mutableSetOf(), graph::chainKeys)

        // Models of vanilla blockstates are rewritten in place, the item side then clones them
        val blockModelRemap = mutableMapOf<Key, Key>()
        val inPlaceBlockRoots = mutableSetOf<Key>()
        // Block roots are handled first so that inPlaceBlockRoots is complete before the item loop
        // reads it.
        for (root in blockRoots.sortedBy { it.asString() }) {
            if (!graph.changed(root, blockRemap)) continue
            val view = graph.flattened(root, blockRemap)
            // Roots from vanilla blockstates the pack does not override are always rewritten in
            // place, because no pack blockstate exists that could be pointed at a clone.
            if (root in vanillaStateRoots) {
                writeInPlace(root, view)
                inPlaceBlockRoots += root
                continue
            }
            // An unshared root that the graph reports as editable is rewritten in place; otherwise
            // a "_block" clone is written and recorded for remapping.
            if (!shared(itemChain, blockChain, root) && graph.editableInPlace(root)) {
                writeInPlace(root, view)
                continue
            }
            writeClone(root, suffixed(root, "_block"), view)?.let { blockModelRemap[root] = it }
        }

        val itemModelRemap = mutableMapOf<Key, Key>()
        for (root in itemRoots.sortedBy { it.asString() }) {
            // If the block side already rewrote this model in place, the item side must clone it
            // even without item remaps, since the in-place model now holds block-side textures.
            val blockRewritten = root in inPlaceBlockRoots
            if (!graph.changed(root, itemRemap) && !blockRewritten) continue
            val view = graph.flattened(root, itemRemap)
            if (!blockRewritten && !shared(itemChain, blockChain, root) && graph.editableInPlace(root)) {
                writeInPlace(root, view)
                continue
            }
            writeClone(root, suffixed(root, "_item"), view)?.let { itemModelRemap[root] = it }
        }

        // Definitions and blockstates are remapped only after both loops, once every clone key is
        // known.
        remapDefinitions(itemDefinitions, itemModelRemap)
        remapDefinitions(blockDefinitions, blockModelRemap)
        remapBlockStates(states, blockModelRemap)

        // Each modern atlas gets its used virtual sources, its clones and the pack's own remaining textures
        val itemStayed = itemTextures.mapTo(mutableSetOf()) { itemRemap[it] ?: it }
        val blockStayed = blockTextures.mapTo(mutableSetOf()) { blockRemap[it] ?: it }
        modernOverlays.forEach { overlay ->
            writeAtlas(overlay, Atlas.ITEMS, filterUsed(itemVirtualSources, itemStayed) + itemCloneSources, itemStayed)
            writeAtlas(overlay, Atlas.BLOCKS, filterUsed(blockVirtualSources, blockStayed) + blockCloneSources, blockStayed)
        }

        // Cloned models are left out when collecting the textures of the premodern atlas
        val cloneModels = (itemModelRemap.values + blockModelRemap.values).toSet()
        // Unlike the modern-atlases, the premodern ones contain both blocks and items in the one big blocks-atlas
        val premodernVirtualSources = premodernOverlays.flatMap { overlay -> overlay.atlas(Atlas.BLOCKS)?.sources().orEmpty() +
            overlay.atlas(Atlas.ITEMS)?.sources().orEmpty() }.let(::virtualOnly)
        val virtualSources = (itemVirtualSources + blockVirtualSources + premodernVirtualSources).distinct()

        // The premodern atlas also receives every clone source, so the cloned textures remain
        // atlased there.
        writeUnifiedAtlas(virtualSources, itemCloneSources + blockCloneSources, cloneModels)
    }

    /**
     * Writes the flattened texture view into the base pack model, and into each modern overlay
     * that has its own copy of the model.
     */
    private fun writeInPlace(root: Key, view: ModelTextures) {
        val model = graph.model(root) ?: return
        resourcePack.model(model.toBuilder().textures(view).build())
        modernOverlays.forEach { overlay -> overlay.model(root)?.let { overlay.model(it.toBuilder().textures(view).build()) } }
    }

    /**
     * Returns null when the graph has no model for the root, so no remap entry is recorded. An
     * existing model at the clone key is overwritten after a warning.
     */
    private fun writeClone(root: Key, clone: Key, view: ModelTextures): Key? {
        val model = graph.model(root) ?: return null
        if (resourcePack.model(clone) != null)
            Logs.logWarn("Cloned model ${clone.asString()} already exists in the pack, overwriting it")
        resourcePack.model(model.asClone(clone, view))
        modernOverlays.forEach { overlay -> overlay.model(root)?.let { overlay.model(it.asClone(clone, view)) } }
        return clone
    }

    /**
     * The result is written into each modern overlay. The overlay's own definition wins; otherwise
     * a base-pack definition (owner null) or one owned by this overlay is copied in, so the base
     * pack entry itself is left unchanged.
     */
    private fun remapDefinitions(definitions: List<ItemDefinition>, modelRemap: Map<Key, Key>) {
        if (modelRemap.isEmpty()) return
        modernOverlays.forEach { overlay ->
            definitions.forEach { definition ->
                val item = overlay.item(definition.item.key())
                    ?: definition.item.takeIf { definition.owner == null || definition.owner === overlay }
                    ?: return@forEach
                // Definitions that reference no remapped model are left as they are rather than
                // rewritten identically.
                if (referencedModels(item.model()).none { it in modelRemap }) return@forEach
                overlay.item(item.remapModels { modelRemap[it] ?: it })
            }
        }
    }

    /**
     * Follows the same ownership rules as remapDefinitions, applied to blockstates.
     */
    private fun remapBlockStates(states: List<Pair<BlockState, Overlay?>>, modelRemap: Map<Key, Key>) {
        if (modelRemap.isEmpty()) return
        modernOverlays.forEach { overlay ->
            states.forEach { (state, owner) ->
                val overlayState = overlay.blockState(state.key())
                    ?: state.takeIf { owner == null || owner === overlay }
                    ?: return@forEach
                if (referencedModels(overlayState).none { it in modelRemap }) return@forEach
                overlay.blockState(overlayState.remapModels { modelRemap[it] ?: it })
            }
        }
    }

    /**
     * Only pack-only textures become single sources, because vanilla textures are expected to be
     * covered by the vanilla sources. An empty result removes the atlas from the overlay.
     */
    private fun writeAtlas(overlay: Overlay, atlasKey: Key, baseSources: List<AtlasSource>, textures: Set<Key>) {
        val singles = textures.filter { vanillaTexture(it) == null && packTexture(it) != null }.sortedBy { it.asString() }.map(AtlasSource::single)
        val sources = (baseSources + singles).distinct()
        if (sources.isNotEmpty()) overlay.atlas(Atlas.atlas(atlasKey, sources))
        else overlay.removeAtlas(atlasKey)
    }

    /**
     * Collects the layer, variable and particle textures of base and premodern models. Unlike
     * writeAtlas, an empty result writes nothing and removes nothing.
     */
    private fun writeUnifiedAtlas(baseSources: List<AtlasSource>, cloneSources: List<AtlasSource>, cloneModels: Set<Key>) {
        val textures = mutableSetOf<Key>()
        (resourcePack.models() + premodernOverlays.flatMap { it.models() })
            .filter { it.key() !in cloneModels }
            .forEach { model ->
                model.textures().layers().mapNotNullTo(textures) { it.key() }
                model.textures().variables().values.mapNotNullTo(textures) { it.key() }
                model.textures().particle()?.key()?.let(textures::add)
            }
        val singles = textures.filter { vanillaTexture(it) == null && packTexture(it) != null }.sortedBy { it.asString() }.map(AtlasSource::single)
        val sources = (baseSources + cloneSources + singles).distinct()
        if (sources.isNotEmpty()) premodernOverlays.forEach { it.atlas(Atlas.atlas(Atlas.BLOCKS, sources)) }
    }

    companion object {
        /**
         * Placeholder key that unresolvable item textures are remapped to; the image is stored
         * under this key plus ".png".
         */
        private val MISSING_TEXTURE = Key.key("nexo", "atlas/missing_texture")

        /**
         * Overrides are cleared so the clone does not carry the original model's override list.
         */
        private fun Model.asClone(clone: Key, view: ModelTextures): Model =
            toBuilder().key(clone).textures(view).overrides(emptyList()).build()

        /**
         * Fallback block sources used when the vanilla pack lacks a usable blocks-atlas.
         */
        private val modernVanillaBlockSources = listOf(
            AtlasSource.directory("block", "block/"),
            AtlasSource.directory("entity/conduit", "entity/conduit/"),
            AtlasSource.single(Key.key("minecraft", "entity/bell/bell_body")),
            AtlasSource.single(Key.key("minecraft", "entity/enchanting_table_book")),
        )

        /**
         * Fallback item sources: the item directory plus paletted trim permutations, one per
         * listed palette name for each armor trim.
         */
        private val modernVanillaItemSources = listOf(
            AtlasSource.directory("item", "item/"),
            AtlasSource.palettedPermutations(
                listOf("helmet_trim", "chestplate_trim", "leggings_trim", "boots_trim")
                    .map { Key.key("minecraft", "trims/items/$it") },
                Key.key("minecraft", "trims/color_palettes/trim_palette"),
                listOf("amethyst", "copper", "copper_darker", "diamond", "diamond_darker", "emerald",
                    "gold", "gold_darker", "iron", "iron_darker", "lapis", "netherite",
                    "netherite_darker", "quartz", "redstone", "resin")
                    .associateWith { Key.key("minecraft", "trims/color_palettes/$it") })
        )

        // 16x16 magenta/black checkerboard placeholder
        private val missingTextureData by lazy {
            val missingData = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB).also {
                val magenta = Color(248, 0, 248).rgb
                val black = Color.BLACK.rgb
                for (x in 0 until 16) for (y in 0 until 16)
                    // Magenta fills the top-left and bottom-right 8x8 quadrants. For example,
                    // x=3,y=12 gives true==false, so that pixel is black.
                    it.setRGB(x, y, if ((x < 8) == (y < 8)) magenta else black)
            }.toPngBytes()
            Writable.bytes(missingData)
        }
    }

    private fun fixMissingTextureReferences() {
        // Covers the base pack and every overlay, premodern ones included.
        listOf(resourcePack, *resourcePack.overlays().toTypedArray()).forEach(::fixMissingTextureReferences)
    }

    // Faces pointing at "#missing"/"#missingno" are pointed at a texture variable the model defines
    private fun fixMissingTextureReferences(container: ResourceContainer) {
        // dirty is reset per model, and only models with at least one replaced face are written
        // back.
        container.models().forEach { model ->
            var dirty = false
            val elements = model.elements().map { element ->
                element.toBuilder().faces(element.faces().mapValuesTo(Object2ObjectLinkedOpenHashMap<CubeFace, ElementFace>()) { (cubeFace, elementFace) ->
                    if (elementFace.texture() != "#missing" && elementFace.texture() != "#missingno") return@mapValuesTo elementFace
                    // Picks the placeholder variable in this order: "layer0" if any layers exist,
                    // else the first texture variable name, else "particle", else "0".
                    val firstKey = model.textures().layers().firstOrNull()?.let { "layer0" }
                        ?: model.textures().variables().keys.firstOrNull() ?: model.textures().particle()?.let { "particle" } ?: "0"
                    dirty = true
                    // Every other face property is copied unchanged; only the texture reference
                    // changes.
                    ElementFace.face(elementFace.uv(), "#$firstKey", elementFace.cullFace(), elementFace.rotation(), elementFace.tintIndex())
                }).build()
            }
            if (dirty) container.model(model.toBuilder().elements(elements).build())
        }
    }

    /**
     * Searches the base pack and then each overlay, trying the key as given and then with ".png"
     * appended; the first match wins.
     */
    private fun packTexture(key: Key): Texture? =
        listOf(resourcePack, *resourcePack.overlays().toTypedArray()).firstNotNullOfOrNull { it.texture(key) ?: it.texture(KeyUtils.appendSuffix(key, ".png")) }

    private fun vanillaTexture(key: Key): Texture? =
        vanillaPack.texture(key) ?: vanillaPack.texture(KeyUtils.appendSuffix(key, ".png"))

    // Item textures that resolve nowhere are pointed at a placeholder, as a single missing texture
    // makes the whole item-definition fail to load
    private fun redirectMissingItemTextures(
        itemTextures: Set<Key>,
        itemRemap: MutableMap<Key, Key>,
        atlasSources: List<AtlasSource>,
    ) {
        // Textures already mapped to a clone are skipped, since the cloner has already handled
        // them.
        val missingTextures = itemTextures.filterTo(mutableSetOf()) {
            it !in itemRemap && !isResolvable(it, atlasSources)
        }
        if (missingTextures.isEmpty()) return

        // The placeholder is written only to the base pack and only when needed, under the ".png"
        // key that packTexture also looks up.
        resourcePack.texture(Texture.texture(KeyUtils.appendSuffix(MISSING_TEXTURE, ".png"), missingTextureData))
        missingTextures.forEach { itemRemap[it] = MISSING_TEXTURE }

        Logs.logWarn("${missingTextures.size} texture(s) used by item-models do not exist, showing a placeholder instead")
        Logs.logWarn("Without it the entire item-definition would fail to load, breaking every model using it")
        if (Settings.DEBUG.toBool()) missingTextures.sortedBy { it.asString() }.forEach {
            Logs.logWarn("Missing item-texture <gold>${it.asString()}")
        }
    }

    /**
     * A texture counts as resolvable if the pack or vanilla holds it, or if a virtual atlas source
     * covers it as a sprite.
     */
    private fun isResolvable(key: Key, atlasSources: List<AtlasSource>): Boolean =
        packTexture(key) != null || vanillaTexture(key) != null || coversSprite(virtualOnly(atlasSources), key, resourcePack)

    // Carries all the model roots of an item definition and the textures they ultimately render.
    private fun splitDefinition(item: Item, owner: Overlay?, vanilla: Boolean): ItemDefinition {
        val roots = referencedModels(item.model())
        // Textures come from the graph's effective textures for each root, so inherited variables
        // are included.
        return ItemDefinition(item, owner, vanilla, roots, roots.flatMapTo(mutableSetOf()) { graph.effectiveTextures(it).values })
    }

    // A texture is locked to an atlas if a user virtual source or a vanilla source already covers it
    private fun itemsLocked(virtualSources: List<AtlasSource>, vanillaSources: List<AtlasSource>, key: Key) =
        coversSprite(virtualSources, key, resourcePack) || coversSprite(vanillaSources, key, resourcePack)

    private fun blocksLocked(virtualSources: List<AtlasSource>, vanillaSources: List<AtlasSource>, key: Key) =
        coversSprite(virtualSources, key, resourcePack) || coversSprite(vanillaSources, key, resourcePack)

    /**
     * A root is shared only if both the item chain and the block chain reach it; shared roots are
     * cloned rather than edited in place.
     */
    private fun shared(itemChain: Set<Key>, blockChain: Set<Key>, root: Key) =
        root in itemChain && root in blockChain

    /**
     * owner is null for base-pack and vanilla definitions; vanilla marks definitions taken from
     * the vanilla pack, the only ones that may move to the blocks side.
     */
    private class ItemDefinition(
        val item: Item,
        val owner: Overlay?,
        val vanilla: Boolean,
        val roots: Set<Key>,
        val textures: Set<Key>,
    )
}
