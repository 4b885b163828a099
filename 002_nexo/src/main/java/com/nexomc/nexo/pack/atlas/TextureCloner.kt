package com.nexomc.nexo.pack.atlas

import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.textureOrVanilla
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.atlas.PalettedPermutationsAtlasSource
import team.unnamed.creative.atlas.UnstitchAtlasSource

/**
 * Writes the cloned textures of a remap into the pack and builds the atlas sources that reference them.
 *
 * It looks for the texture in this order:
 *  - the pack itself, or vanilla textures
 *  - the pack's overlays
 *  - `unstitch` sources, which are instead cloned by adding a region
 *  - `paletted_permutations`, which are cloned by cloning the underlying base texture
 *  - otherwise it **removes** the cloned texture from the remap
 */
class TextureCloner(private val resourcePack: ResourcePack) {

    /**
     * Writes the cloned textures into the pack and returns the new atlas sources for the cloned sprites.
     *
     * @param remap the remapped clones, may be mutated
     * @param side used to name the cloned base textures
     * @param atlasSources the atlas sources searched for `unstitch` and `paletted_permutations` sprites
     */
    fun materialize(
        remap: MutableMap<Key, Key>, side: String, atlasSources: List<AtlasSource>
    ): List<AtlasSource> {
        // Insertion order keeps the output sources in first-seen order. Bases and regions are
        // sorted later so the output is stable.
        val palettedBases = LinkedHashMap<PalettedPermutationsAtlasSource, MutableSet<Key>>()
        val unstitchRegions = LinkedHashMap<UnstitchAtlasSource, MutableList<UnstitchAtlasSource.Region>>()

        // Iterate over a snapshot, as unresolved textures are removed from the map along the way.
        for ((original, clone) in remap.entries.toList()) {
            // Overlays are searched both with and without the ".png" suffix. The first overlay
            // that matches wins.
            val texture = (textureOrVanilla(resourcePack, original)
                ?: resourcePack.overlays().firstNotNullOfOrNull { overlay ->
                    overlay.texture(original) ?: overlay.texture(KeyUtils.appendSuffix(original, ".png"))
                })

            if (texture != null) {
                val clonePng = KeyUtils.appendSuffix(clone, ".png")
                when {
                    // An existing clone is kept as is, and its companion textures are not copied
                    // in this case.
                    resourcePack.texture(clonePng) != null -> Logs.logWarn(
                        "Cloned texture ${clone.asString()} already exists in the pack, using the existing one"
                    )

                    else -> {
                        resourcePack.texture(texture.toBuilder().key(clonePng).build())
                        cloneCompanions(original, clone)
                    }
                }
                continue
            }

            // Cloned by adding a new region to the unstitch source.
            val unstitchRegion = atlasSources.filterIsInstance<UnstitchAtlasSource>().firstNotNullOfOrNull { source ->
                source.regions().find { it.sprite() == original }?.let { source to it }
            }
            if (unstitchRegion != null) {
                val (source, region) = unstitchRegion
                unstitchRegions.getOrPut(source) { mutableListOf() }
                    .add(UnstitchAtlasSource.Region.region(clone, region.position(), region.dimensions()))
                continue
            }

            // Cloned by cloning the base-texture and letting the permutations follow it.
            val palettedSource = atlasSources.filterIsInstance<PalettedPermutationsAtlasSource>()
                .firstOrNull { it.spriteBase(original) != null }
            val baseTexture = palettedSource?.let { it.spriteBase(original) }

            if (palettedSource == null || baseTexture == null) {
                Logs.logWarn("Failed to resolve texture ${original.asString()} for atlas, skipping...")
                // Unresolved entries are dropped, so the remap only holds clones that have a
                // texture or atlas sprite behind them.
                remap.remove(original)
                continue
            }

            val clonedBase = atlasCloneKey(baseTexture, side)
            // Several permutations can share one base, so the cloned base is written only the
            // first time. Later permutations reuse it.
            if (resourcePack.texture(KeyUtils.appendSuffix(clonedBase, ".png")) == null) {
                val source = textureOrVanilla(resourcePack, baseTexture)
                if (source == null) {
                    Logs.logWarn("Failed to resolve paletted base-texture ${baseTexture.asString()}, skipping...")
                    remap.remove(original)
                    continue
                }
                resourcePack.texture(source.toBuilder().key(KeyUtils.appendSuffix(clonedBase, ".png")).build())
            }

            // Strips the base value plus separator to get the permutation. For example, base
            // "a/b", separator "_" and original "a/b_red" give "red", so the remap points at the
            // cloned base's value plus "_red".
            val permutation = original.value().removePrefix(baseTexture.value() + palettedSource.separator())
            remap[original] = Key.key(
                clonedBase.namespace(), clonedBase.value() + palettedSource.separator() + permutation
            )
            // A set, so a base cloned for several permutations is listed once in the new paletted
            // source.
            palettedBases.getOrPut(palettedSource) { linkedSetOf() }.add(clonedBase)
        }

        // Build new atlas sources that hold only the cloned sprites.
        val palettedSources = palettedBases.map { (source, bases) ->
            AtlasSource.palettedPermutations(
                bases.sortedBy { it.asString() }, source.paletteKey(), source.permutations(), source.separator()
            )
        }
        val unstitchSources = unstitchRegions.map { (source, regions) ->
            AtlasSource.unstitch(source.resource(), regions.sortedBy { it.sprite().asString() }, source.divisor())
        }

        // Paletted sources always come before unstitch sources in the result.
        return palettedSources + unstitchSources
    }

    private fun cloneCompanions(original: Key, clone: Key) {
        // Companions that do not exist for the original are skipped. Only the ones found are
        // copied under the clone's key.
        for (suffix in listOf("_e", "_n", "_s")) {
            val companion = resourcePack.texture(Key.key(original.namespace(), original.value() + suffix + ".png"))
                ?: continue
            resourcePack.texture(
                companion.toBuilder().key(Key.key(clone.namespace(), clone.value() + suffix + ".png")).build()
            )
        }
    }
}
