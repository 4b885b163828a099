/*
 * Splits the textures used by item models and block models between the items and blocks atlases by
 * copying textures under "item/" or "block/" prefixes and rewriting models to use the copies.
 * split() drives the work in a fixed order: it repairs faces that point at "#missing", collects
 * root models from pack items and block states (plus vanilla ones whose parent chain reaches a
 * pack model), and decides per texture which side needs a copy. It then writes the texture copies,
 * rewrites models in place or as "_item"/"_block" copies, and repoints overlay items and block
 * states at those copies. Last, it writes the atlases. modelCache and effectiveCache are filled
 * during split and never cleared, so later reads see models as they were before any rewrite.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.utils.KeyUtils.appendSuffix
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.textureOrVanilla
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.atlas.DirectoryAtlasSource
import team.unnamed.creative.atlas.PalettedPermutationsAtlasSource
import team.unnamed.creative.atlas.SingleAtlasSource
import team.unnamed.creative.atlas.UnstitchAtlasSource
import team.unnamed.creative.base.Writable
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
import team.unnamed.creative.model.ElementFace
import team.unnamed.creative.model.Model
import team.unnamed.creative.model.ModelTexture
import team.unnamed.creative.model.ModelTextures
import team.unnamed.creative.overlay.Overlay
import team.unnamed.creative.overlay.ResourceContainer
import team.unnamed.creative.texture.Texture

/**
 * Edits resourcePack and its overlays in place; the caches belong to the instance, so a second
 * split on the same instance would reuse model data cached by the first.
 */
class AtlasSplitter(private val resourcePack: ResourcePack) {

    /**
     * Reads VanillaResourcePack.resourcePack on every access instead of storing it.
     */
    private val vanillaPack get() = VanillaResourcePack.resourcePack

    /**
     * Maps a model key to the first match in the base pack, then the split overlays, then vanilla.
     * getOrPut runs the lookup again when the stored value is null, so a miss is not remembered.
     */
    private val modelCache = LinkedHashMap<Key, Model?>()
    /**
     * Root model key to its texture-variable map, merged over the parent chain with references
     * already resolved.
     */
    private val effectiveCache = LinkedHashMap<Key, Map<String, Key>>()

    fun split() {
        // Runs before any model lookup, so modelCache receives the repaired models and not the
        // originals.
        fixMissingTextureReferences()

        // Overlays from V1_21_11 on get separate items- and blocks-atlases, older ones share a single atlas
        val splitOverlays = NexoOverlay.entries.dropWhile { it != NexoOverlay.V1_21_11 }.map { it.overlay(resourcePack) }
        // Both lists depend on the declaration order of NexoOverlay entries; if V1_21_11 were
        // absent, every overlay would land in unifiedOverlays.
        val unifiedOverlays = NexoOverlay.entries.takeWhile { it != NexoOverlay.V1_21_11 }.map { it.overlay(resourcePack) }

        // The base pack is listed first and distinctBy keeps the first item with each key, so a
        // base item wins over an overlay item with the same key.
        val packItems = (resourcePack.items() + splitOverlays.flatMap { it.items() }).distinctBy { it.key() }
        val packItemRoots = packItems.flatMap { referencedModels(it.model()) }.toSet()
        // Covers vanilla items the pack does not override, keeping only roots whose parent chain
        // reaches a model defined in the base pack.
        val vanillaItemRoots = vanillaPack.items().asSequence()
            .filter { resourcePack.item(it.key()) == null }
            .flatMap { referencedModels(it.model()) }
            .filter { chain -> chainContainsPackModel(chain) }
            .toSet()

        val packBlockStates = (resourcePack.blockStates() + splitOverlays.flatMap { it.blockStates() }).distinctBy { it.key() }
        val packBlockStateKeys = packBlockStates.mapTo(mutableSetOf()) { it.key() }
        val packBlockRoots = packBlockStates.flatMap { referencedModels(it) }.toSet()
        // Same filter as for items: vanilla block states not overridden, whose chains reach a
        // base-pack model.
        val vanillaBlockRoots = vanillaPack.blockStates().asSequence()
            .filter { it.key() !in packBlockStateKeys }
            .flatMap { referencedModels(it) }
            .filter { chain -> chainContainsPackModel(chain) }
            .toSet()

        val itemRoots = packItemRoots + vanillaItemRoots
        val blockRoots = packBlockRoots + vanillaBlockRoots
        // Every model on any item root's parent chain; a block root found here is shared with
        // items and gets a "_block" copy instead of an in-place edit.
        val itemChainModels = itemRoots.flatMap { chainKeys(it) }.toSet()

        val itemTex = itemRoots.flatMap { effectiveTextures(it).values }.toSet()
        // The filter drops pack block roots whose whole chain is vanilla, so their textures are
        // never remapped.
        val blockTex = blockRoots
            .filter { chainContainsPackModel(it) }
            .flatMap { effectiveTextures(it).values }.toSet()

        val itemUserSources = ((resourcePack.atlas(Atlas.ITEMS)?.sources().orEmpty()) + splitOverlays.flatMap { it.atlas(Atlas.ITEMS)?.sources().orEmpty() }).distinct()
        val blockUserSources = ((resourcePack.atlas(Atlas.BLOCKS)?.sources().orEmpty()) + splitOverlays.flatMap { it.atlas(Atlas.BLOCKS)?.sources().orEmpty() }).distinct()
        // Falls back to a single directory source when the vanilla pack defines no items atlas.
        val itemVanillaSources = vanillaPack.atlas(Atlas.ITEMS)?.sources() ?: listOf(AtlasSource.directory("item", "item/"))
        val blockVanillaSources = vanillaPack.atlas(Atlas.BLOCKS)?.sources() ?: listOf(AtlasSource.directory("block", "block/"))

        // Original texture key to its prefixed copy, e.g. ns:ruby to ns:item/ruby.
        val itemRemap = LinkedHashMap<Key, Key>()
        val blockRemap = LinkedHashMap<Key, Key>()

        ( itemTex + blockTex).forEach { tex ->
            val itemCovered = anchoredItems(itemUserSources, itemVanillaSources, tex)
            val blockCovered = anchoredBlocks(blockUserSources, blockVanillaSources, tex)
            // A texture already covered by both atlases gets no copy, only a warning.
            if (itemCovered && blockCovered) {
                Logs.logWarn("Texture ${tex.asString()} is in both the items- and blocks-atlas, this may cause issues")
                return@forEach
            }
            when {
                // The items atlas already holds the texture, so only block models need a copy:
                // ns:ruby used by blocks becomes ns:block/ruby.
                itemCovered -> if (tex in blockTex) blockRemap[tex] = tex.prefixed("block/")
                blockCovered -> if (tex in itemTex) itemRemap[tex] = tex.prefixed("item/")
                // A vanilla-only texture that neither atlas covers is copied for each side that
                // uses it.
                packTexture(tex) == null && vanillaTexture(tex) != null -> {
                    if (tex in itemTex) itemRemap[tex] = tex.prefixed("item/")
                    if (tex in blockTex) blockRemap[tex] = tex.prefixed("block/")
                }
                // A pack texture covered by neither atlas and used by both keeps its key for
                // items; blocks get a copy. A texture used by one side only is left alone, and
                // writeAtlas adds it as a single source.
                tex in itemTex && tex in blockTex -> blockRemap[tex] = tex.prefixed("block/")
            }
        }

        val atlasSources = blockUserSources + blockVanillaSources + itemUserSources + itemVanillaSources
        // materializeClones can drop entries it cannot resolve, so each remap holds only copies
        // that exist once this step finishes.
        val itemPaletted = materializeClones(itemRemap, atlasSources)
        val blockPaletted = materializeClones(blockRemap, atlasSources)
        // Runs before the model passes, so the remapped roots count as changed and get the
        // placeholder baked in. Only item textures are checked here.
        redirectMissingTextures(itemTex, itemRemap, atlasSources)

        // Vanilla block-models that get retextured for the blocks-atlas
        val locked = vanillaBlockRoots.filter { changed(it, blockRemap) }.toSet()
        // Records which roots were written as "_item" or "_block" copies, so the overlay passes
        // below can repoint references to them.
        val itemKeyRemap = LinkedHashMap<Key, Key>()
        val blockKeyRemap = LinkedHashMap<Key, Key>()
        val retexturedLocked = mutableSetOf<Key>()

        (packItemRoots + vanillaItemRoots).forEach { root ->
            if (!changed(root, itemRemap) && chainKeys(root).none { it in locked }) return@forEach
            // An item root is rewritten when its own textures are remapped or when its chain holds
            // a locked vanilla model. A locked model is edited in place with block textures, and
            // the item would otherwise inherit those textures.
            val model = model(root) ?: return@forEach
            // Bakes every inherited texture into the root. Child textures take precedence over
            // parent ones, so later edits to a parent no longer reach this model.
            val textures = flattenedTextures(root, itemRemap)
            when {
                // Vanilla models and locked block roots must stay usable for blocks, so items get
                // a separate "_item" copy without overrides.
                root in vanillaBlockRoots || isVanillaModel(root) -> {
                    val sub = root.suffixed("_item")
                    resourcePack.model(model.toBuilder().key(sub).textures(textures).overrides(emptyList()).build())
                    itemKeyRemap[root] = sub
                }
                else -> {
                    // A pack-only model is edited in place. retexturedLocked records it so that
                    // block roots inheriting from it get their own flattened textures.
                    resourcePack.model(model.toBuilder().textures(textures).build())
                    retexturedLocked.add(root)
                }
            }
        }

        (packBlockRoots + vanillaBlockRoots).forEach { root ->
            if (!changed(root, blockRemap) && chainKeys(root).none { it in retexturedLocked }) return@forEach
            // model() returns the cached pre-rewrite version, so a root already edited by the item
            // pass is copied from its original textures.
            val model = model(root) ?: return@forEach
            val textures = flattenedTextures(root, blockRemap)
            when {
                // Vanilla block roots are overwritten under their vanilla key, so they keep
                // serving their vanilla block states.
                root in vanillaBlockRoots -> resourcePack.model(model.toBuilder().textures(textures).build())
                // Models shared with an item chain, or vanilla models, get a "_block" copy so the
                // item-side version stays unchanged.
                root in itemChainModels || isVanillaModel(root) -> {
                    val sub = root.suffixed("_block")
                    resourcePack.model(model.toBuilder().key(sub).textures(textures).overrides(emptyList()).build())
                    blockKeyRemap[root] = sub
                }
                else -> resourcePack.model(model.toBuilder().textures(textures).build())
            }
        }

        // Adds vanilla items whose model tree references a root that now has an "_item" copy.
        val effectiveItems = packItems + vanillaPack.items()
            .filter { resourcePack.item(it.key()) == null }
            .filter { vanillaItem -> referencedModels(vanillaItem.model()).any { it in itemKeyRemap } }

        // Redirects are written only into the split overlays, so the base pack and older overlays
        // keep the original model keys.
        splitOverlays.forEach { overlay ->
            if (itemKeyRemap.isNotEmpty()) {
                effectiveItems.forEach { item ->
                    val overlayItem = overlay.item(item.key()) ?: item
                    if (referencedModels(overlayItem.model()).any { it in itemKeyRemap }) {
                        // remapModels rebuilds the whole item-model tree; keys missing from the
                        // map are kept as they are.
                        overlay.item(overlayItem.remapModels { itemKeyRemap[it] ?: it })
                    }
                }
            }
            if (blockKeyRemap.isNotEmpty()) {
                packBlockStates.forEach { blockState ->
                    val state = overlay.blockState(blockState.key()) ?: blockState
                    if (referencedModels(state).any { it in blockKeyRemap }) {
                        overlay.blockState(state.remapModels { blockKeyRemap[it] ?: it })
                    }
                }
            }
        }

        // effectiveTextures is cached from before the rewrites, so the remap is applied again here
        // to get the keys the models now use.
        val finalItemRefs = itemRoots.flatMap { effectiveTextures(it).values }.mapTo(mutableSetOf()) { itemRemap[it] ?: it }
        val finalBlockRefs = blockRoots.flatMap { effectiveTextures(it).values }.mapTo(mutableSetOf()) { blockRemap[it] ?: it }

        // Every split overlay receives the same two atlases.
        splitOverlays.forEach { overlay ->
            writeAtlas(overlay, Atlas.ITEMS, itemUserSources, itemPaletted, finalItemRefs)
            writeAtlas(overlay, Atlas.BLOCKS, blockUserSources, blockPaletted, finalBlockRefs)
        }

        // The copies only serve the split overlays, so their texture references are kept out of
        // the unified atlas scan.
        val clonedKeys = (itemKeyRemap.values + blockKeyRemap.values).toSet()
        // Older overlays share one atlas, so the item and block sources are merged and written as
        // a single blocks atlas.
        writeUnifiedAtlas(unifiedOverlays, itemUserSources + blockUserSources, itemPaletted + blockPaletted, clonedKeys)
    }

    private fun writeAtlas(container: ResourceContainer, atlasKey: Key, userSources: List<AtlasSource>, paletted: List<AtlasSource>, textureRefs: Set<Key>) {
        // Only textures that exist in the pack and not in vanilla become single sources; vanilla
        // ones are assumed to be covered by vanilla sources.
        val singles = textureRefs
            .filter { vanillaTexture(it) == null && packTexture(it) != null }
            .sortedBy { it.asString() }
            .map { AtlasSource.single(it) }
        // The result is ordered as user sources, paletted copies, then singles sorted by key
        // string; distinct keeps the first of any duplicate.
        val sources = (userSources + paletted + singles).distinct()
        // With no sources, any atlas already in the container is left untouched.
        if (sources.isEmpty()) return
        container.atlas(Atlas.atlas(atlasKey, sources))
    }

    private fun writeUnifiedAtlas(overlays: List<Overlay>, userSources: List<AtlasSource>, paletted: List<AtlasSource>, clonedKeys: Set<Key>) {
        // Collects texture keys straight from each model's layers, variables and particle without
        // following parents. A texture given as a "#name" reference has no key and is skipped.
        val references = mutableSetOf<Key>()
        (resourcePack.models() + overlays.flatMap { it.models() })
            .filterNot { it.key() in clonedKeys }
            .forEach { model ->
                model.textures().layers().forEach { it.key()?.let { k -> references += k } }
                model.textures().variables().values.forEach { it.key()?.let { k -> references += k } }
                model.textures().particle()?.key()?.let { references += it }
            }

        val singles = references
            .filter { vanillaTexture(it) == null && packTexture(it) != null }
            .sortedBy { it.asString() }
            .map { AtlasSource.single(it) }
        val sources = (userSources + paletted + singles).distinct()
        if (sources.isEmpty()) return

        (overlays + resourcePack).forEach {
            // The same blocks atlas is written into every older overlay and into the base pack
            // itself.
            it.atlas(Atlas.atlas(Atlas.BLOCKS, sources))
        }
    }

    private fun redirectMissingTextures(itemTex: Set<Key>, itemRemap: MutableMap<Key, Key>, atlasSources: List<AtlasSource>) {
        // A texture needs the placeholder when it has no copy and no pack file, vanilla file,
        // paletted permutation or unstitch region provides it.
        val missing = itemTex.filterTo(mutableSetOf()) { it !in itemRemap && !isResolvable(it, atlasSources) }
        if (missing.isEmpty()) return
        // Written only when at least one texture is missing, as nexo:atlas/missing_texture.png.
        resourcePack.texture(Texture.texture(MISSING_TEXTURE.appendSuffix(".png"), missingTextureData))
        // Every missing key points at the one placeholder, e.g. ns:item/sword becomes
        // nexo:atlas/missing_texture.
        missing.forEach { itemRemap[it] = MISSING_TEXTURE }
        Logs.logWarn("${missing.size} texture(s) used by item-models do not exist, showing a placeholder instead")
        Logs.logWarn("Without it the entire item-definition would fail to load, breaking every model using it")
        missing.takeIf { Settings.DEBUG.toBool() }?.forEach { Logs.logWarn("Missing item-texture <gold>${it.asString()}") }
    }

    private fun isResolvable(key: Key, atlasSources: List<AtlasSource>): Boolean {
        // A texture file in either pack is enough; otherwise the key must be a sprite produced by
        // a paletted or unstitch source.
        if (packTexture(key) != null || vanillaTexture(key) != null) return true
        return atlasSources.any { source ->
            when (source) {
                is PalettedPermutationsAtlasSource -> spriteBase(source, key) != null
                is UnstitchAtlasSource -> source.regions().any { it.sprite() == key }
                else -> false
            }
        }
    }

    private fun materializeClones(remap: MutableMap<Key, Key>, atlasSources: List<AtlasSource>): List<AtlasSource> {
        // Groups cloned base textures by the paletted source they came from, in insertion order.
        val paletted = LinkedHashMap<PalettedPermutationsAtlasSource, MutableSet<Key>>()
        // Iterates over a snapshot because failed entries are removed from remap during the loop.
        remap.entries.toList().forEach { (original, clone) ->
            val texture = resourcePack.textureOrVanilla(original)
            when {
                texture != null -> {
                    // An existing copy is kept and not overwritten; the remap entry stays, so
                    // models still point at it.
                    if (packTexture(clone) != null) {
                        Logs.logWarn("Cloned texture ${clone.asString()} already exists in the pack, using the existing one")
                        return@forEach
                    }
                    resourcePack.texture(texture.toBuilder().key(clone.appendSuffix(".png")).build())
                    // Companion textures are copied only when a real texture file was copied, not
                    // for paletted sprites.
                    cloneCompanions(original, clone)
                }
                else -> {
                    // Texture only exists as a paletted permutation, so clone its base-texture instead
                    val source = atlasSources.filterIsInstance<PalettedPermutationsAtlasSource>().firstOrNull { spriteBase(it, original) != null }
                    val base = source?.let { spriteBase(it, original) }
                    if (source != null && base != null) {
                        // Example: original ns:armor_gold with base ns:armor and clone
                        // ns:block/armor_gold gives component "block/" and clonedBase
                        // ns:block/armor. Re-permuting that base with the same separator and
                        // palette yields ns:block/armor_gold, which matches the clone.
                        val component = clone.value().removeSuffix(original.value())
                        val clonedBase = base.prefixed(component)
                        // The base is copied once, even when several permutations of it are
                        // cloned.
                        if (resourcePack.texture(clonedBase.appendSuffix(".png")) == null) {
                            val baseTexture = resourcePack.textureOrVanilla(base) ?: run {
                                Logs.logWarn("Failed to resolve paletted base-texture ${base.asString()}, skipping...")
                                remap.remove(original)
                                return@forEach
                            }
                            resourcePack.texture(baseTexture.toBuilder().key(clonedBase.appendSuffix(".png")).build())
                        }
                        paletted.getOrPut(source) { mutableSetOf() }.add(clonedBase)
                    } else {
                        Logs.logWarn("Failed to resolve texture ${original.asString()} for atlas, skipping...")
                        remap.remove(original)
                    }
                }
            }
        }
        // Emits one paletted source per original source, listing only the cloned bases and reusing
        // its palette key, permutations and separator.
        return paletted.map { (source, bases) ->
            AtlasSource.palettedPermutations(
                bases.sortedBy { it.asString() },
                source.paletteKey(),
                source.permutations(),
                source.separator()
            )
        }
    }

    /**
     * Copies the "_e", "_n" and "_s" siblings when the base pack has them; vanilla is not
     * searched. Example: ns:ruby_e.png becomes ns:block/ruby_e.png.
     */
    private fun cloneCompanions(original: Key, clone: Key) {
        listOf("_e", "_n", "_s").forEach { suffix ->
            resourcePack.texture(Key.key(original.namespace(), original.value() + suffix + ".png"))?.let { tex ->
                resourcePack.texture(tex.toBuilder().key(Key.key(clone.namespace(), clone.value() + suffix + ".png")).build())
            }
        }
    }

    /**
     * Matches a sprite to a base in the same namespace whose value plus separator plus a
     * permutation name equals the sprite value, e.g. ns:armor + "_" + "gold" for ns:armor_gold.
     */
    private fun spriteBase(source: PalettedPermutationsAtlasSource, sprite: Key): Key? =
        source.textures().find { base ->
            base.namespace() == sprite.namespace() && source.permutations().keys.any { sprite.value() == base.value() + source.separator() + it }
        }

    /**
     * A directory source counts only when the key's value starts with its prefix and a texture
     * file for the key exists in the pack or in vanilla.
     */
    private fun covers(sources: List<AtlasSource>, key: Key): Boolean = sources.any { source ->
        when (source) {
            is SingleAtlasSource -> source.resource() == key || source.sprite() == key
            is DirectoryAtlasSource -> key.value().startsWith(source.prefix()) && resourcePack.textureOrVanilla(key) != null
            is PalettedPermutationsAtlasSource -> spriteBase(source, key) != null
            is UnstitchAtlasSource -> source.regions().any { it.sprite() == key }
            else -> false
        }
    }

    /**
     * Both checks test user sources first and then vanilla sources; they differ only in the
     * sources the caller passes.
     */
    private fun anchoredItems(user: List<AtlasSource>, vanilla: List<AtlasSource>, key: Key) = covers(user, key) || covers(vanilla, key)
    private fun anchoredBlocks(user: List<AtlasSource>, vanilla: List<AtlasSource>, key: Key) = covers(user, key) || covers(vanilla, key)

    private fun model(key: Key): Model? = modelCache.getOrPut(key) {
        resourcePack.model(key)
            ?: NexoOverlay.entries.dropWhile { it != NexoOverlay.V1_21_11 }
                .firstNotNullOfOrNull { it.overlay(resourcePack).model(key) }
            ?: vanillaPack.model(key)
    }

    /**
     * Only the base pack is checked for an override; overlay models are ignored here.
     */
    private fun isVanillaModel(key: Key): Boolean = resourcePack.model(key) == null && vanillaPack.model(key) != null

    /**
     * Walks parent links from the given model, child first. The walk stops at a model that cannot
     * be resolved or at a key seen before, so parent cycles end.
     */
    private fun chain(key: Key): List<Model> {
        val result = mutableListOf<Model>()
        val seen = LinkedHashSet<Key>()
        var current: Key? = key
        while (current != null) {
            val model = model(current) ?: break
            if (!seen.add(model.key())) break
            result.add(model)
            current = model.parent()
        }
        return result
    }

    private fun chainKeys(key: Key): List<Key> = chain(key).map { it.key() }
    /**
     * Only base-pack models count; a model found only in an overlay does not.
     */
    private fun chainContainsPackModel(key: Key) = chain(key).any { resourcePack.model(it.key()) != null }

    /**
     * Child models are visited first and putIfAbsent keeps the first value, so a child's texture
     * overrides its parents'. Layers are stored as "layer0", "layer1" and so on.
     */
    private fun effectiveTextures(key: Key): Map<String, Key> = effectiveCache.getOrPut(key) {
        val result = LinkedHashMap<String, ModelTexture>()
        for (model in chain(key)) {
            model.textures().layers().forEachIndexed { index, texture -> result.putIfAbsent("layer$index", texture) }
            model.textures().variables().forEach { (name, texture) -> result.putIfAbsent(name, texture) }
            model.textures().particle()?.let { result.putIfAbsent("particle", it) }
        }
        // Resolves "#name" references against the merged map. Example: "side" -> "#all" with a
        // parent's "all" -> ns:stone gives side -> ns:stone. Entries that resolve to no key are
        // dropped.
        result.mapNotNull { (name, texture) -> resolveTextureKey(result, texture)?.let { name to it } }.toMap()
    }

    // Follows texture references, bounded to avoid looping on cyclic references
    private fun resolveTextureKey(result: Map<String, ModelTexture>, texture: ModelTexture): Key? {
        var current = texture
        var guard = 0
        // Returns null when a reference names a variable missing from the map. The guard caps the
        // walk at 16 hops.
        while (current.reference() != null && guard++ < 16) current = result[current.reference()!!] ?: return null
        return current.key()
    }

    /**
     * True when any resolved texture of the model has a copy in the given remap.
     */
    private fun changed(key: Key, remap: Map<Key, Key>) = effectiveTextures(key).values.any { it in remap }

    private fun flattenedTextures(key: Key, remap: Map<Key, Key>): ModelTextures {
        // Replaces each texture with its copy when it has one, keeping the original key otherwise.
        val textures = effectiveTextures(key).mapValuesTo(LinkedHashMap<String, Key>()) { (_, texture) -> remap[texture] ?: texture }
        val layerIndices = textures.keys.mapNotNull { if (it.startsWith("layer")) it.removePrefix("layer").toIntOrNull() else null }
        // Layers are rebuilt as a list only when their indices are exactly 0..n-1. Example: layer0
        // and layer2 give [0, 2] against [0, 1], so both stay as plain variables.
        val orderedLayers = layerIndices.sorted() == layerIndices.indices.toList()

        val builder = ModelTextures.builder()
        textures.forEach { (name, texture) ->
            when {
                name == "particle" -> builder.particle(ModelTexture.ofKey(texture))
                orderedLayers && name.startsWith("layer") && name.removePrefix("layer").toIntOrNull() != null -> Unit
                else -> builder.addVariable(name, ModelTexture.ofKey(texture))
            }
        }
        if (orderedLayers) builder.layers(layerIndices.sorted().mapNotNull { textures["layer$it"]?.let(ModelTexture::ofKey) })
        return builder.build()
    }

    private fun Key.prefixed(prefix: String): Key = Key.key(namespace(), prefix + value())
    /**
     * Example: ns:block/stone suffixed with "_item" gives ns:block/stone_item.
     */
    private fun Key.suffixed(suffix: String): Key = Key.key(namespace(), value() + suffix)

    private fun fixMissingTextureReferences() {
        // Only base-pack models are repaired; models in overlays are left as they are.
        resourcePack.models().forEach { model ->
            var modified = false
            val newElements = model.elements().map { element ->
                val newFaces = element.faces().mapValues { (_, face) ->
                    if (face.texture() != "#missing" && face.texture() != "#missingno") return@mapValues face
                    // A face is repointed at the first texture the model defines: layer0, then the
                    // first variable, then particle, and "#0" when there is none.
                    val targetKey = when {
                        model.textures().layers().isNotEmpty() -> "layer0"
                        model.textures().variables().isNotEmpty() -> model.textures().variables().keys.first()
                        model.textures().particle() != null -> "particle"
                        else -> "0"
                    }
                    modified = true
                    ElementFace.face(face.uv(), "#$targetKey", face.cullFace(), face.rotation(), face.tintIndex())
                }
                // modified is tracked per model, so once any face changes, later elements are
                // rebuilt even when unchanged.
                if (modified) element.toBuilder().faces(newFaces).build() else element
            }
            if (modified) resourcePack.model(model.toBuilder().elements(newElements).build())
        }
    }

    /**
     * Tries the key as given and then with ".png" appended, since textures are stored with the
     * extension while model references omit it.
     */
    private fun packTexture(key: Key): Texture? = resourcePack.texture(key) ?: resourcePack.texture(key.appendSuffix(".png"))
    private fun vanillaTexture(key: Key): Texture? = vanillaPack.texture(key) ?: vanillaPack.texture(key.appendSuffix(".png"))

    private fun referencedModels(itemModel: ItemModel): Set<Key> = buildSet { itemModel.collectItemModelKeys(this) }
    /**
     * Gathers model keys from every leaf and fallback of the item-model tree; kinds not listed
     * here add nothing.
     */
    private fun ItemModel.collectItemModelKeys(out: MutableSet<Key>) {
        when (this) {
            is ReferenceItemModel -> out.add(model())
            is RangeDispatchItemModel -> { entries().forEach { it.model().collectItemModelKeys(out) }; fallback()?.collectItemModelKeys(out) }
            is SelectItemModel -> { cases().forEach { it.model().collectItemModelKeys(out) }; fallback()?.collectItemModelKeys(out) }
            is ConditionItemModel -> { onTrue().collectItemModelKeys(out); onFalse().collectItemModelKeys(out) }
            is CompositeItemModel -> models().forEach { it.collectItemModelKeys(out) }
        }
    }

    /**
     * Rebuilds the item with the same key and flags, changing only the model tree.
     */
    private fun Item.remapModels(remap: (Key) -> Key): Item = Item.item(key(), model().remapModels(remap), handAnimationOnSwap(), oversizedInGui(), swapAnimationScale())

    /**
     * Collects models from both variant maps and multipart selectors.
     */
    private fun referencedModels(blockState: BlockState): Set<Key> = buildSet {
        blockState.variants().values.forEach { multiVariant -> multiVariant.variants().forEach { add(it.model()) } }
        blockState.multipart().forEach { selector -> selector.variant().variants().forEach { add(it.model()) } }
    }

    private fun BlockState.remapModels(remap: (Key) -> Key): BlockState {
        val variants = variants().mapValues { (_, multiVariant) -> multiVariant.remapModels(remap) }
        val multipart = multipart().map { selector -> Selector.of(selector.condition(), selector.variant().remapModels(remap)) }
        // Keeps the key, variant names and multipart conditions, changing only the model keys.
        return BlockState.of(key(), variants, multipart)
    }

    private fun MultiVariant.remapModels(remap: (Key) -> Key): MultiVariant = MultiVariant.of(variants().map { variant ->
        val builder = variant.toBuilder()
        builder.model(remap(variant.model())).build()
    })

    /**
     * Mirrors collectItemModelKeys: each branch rebuilds its node with remapped children and keeps
     * its other properties; any other kind is returned unchanged.
     */
    private fun ItemModel.remapModels(remap: (Key) -> Key): ItemModel = when (this) {
        is ReferenceItemModel -> ItemModel.reference(remap(model()), tints(), transformation())
        is RangeDispatchItemModel -> {
            val updatedEntries = entries().map { RangeDispatchItemModel.Entry.entry(it.threshold(), it.model().remapModels(remap)) }
            val updatedFallback = fallback()?.remapModels(remap)
            ItemModel.rangeDispatch(property(), scale(), updatedEntries, updatedFallback, transformation())
        }
        is SelectItemModel -> {
            val updatedCases = cases().map { SelectItemModel.Case._case(it.model().remapModels(remap), it.`when`()) }
            val updatedFallback = fallback()?.remapModels(remap)
            ItemModel.select(property(), updatedCases, updatedFallback, transformation())
        }
        is ConditionItemModel -> ItemModel.conditional(condition(), onTrue().remapModels(remap), onFalse().remapModels(remap), transformation())
        is CompositeItemModel -> ItemModel.composite(models().map { it.remapModels(remap) }, transformation())
        else -> this
    }

    companion object {
        private val MISSING_TEXTURE = Key.key("nexo", "atlas/missing_texture")

        // 16x16 magenta/black checkerboard
        private val missingTextureData: Writable by lazy {
            // Built lazily, so the image is encoded only when redirectMissingTextures first needs
            // it.
            val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
            val magenta = Color(248, 0, 248).rgb
            val black = Color.BLACK.rgb
            // Fills 8x8 quadrants: (3,3) and (12,12) are magenta, while (3,12) and (12,3) are
            // black.
            for (x in 0 until 16) for (y in 0 until 16) image.setRGB(x, y, if ((x < 8) == (y < 8)) magenta else black)
            // Encodes the image as PNG bytes held in memory.
            ByteArrayOutputStream().use { stream -> ImageIO.write(image, "png", stream); Writable.bytes(stream.toByteArray()) }
        }
    }
}
