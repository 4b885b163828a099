/*
 * Builds the block texture atlas from the textures that the pack's models reference. Each model's
 * layers, texture variables and particle key go to addKey, which collects only keys missing from
 * the vanilla pack. The collected sources are sorted, then merged into an existing blocks atlas or
 * made into a new one.
 */
package com.nexomc.nexo.pack

import it.unimi.dsi.fastutil.objects.ObjectArrayList
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.atlas.SingleAtlasSource

internal class AtlasGenerator(private val resourcePack: ResourcePack) {

    fun generateAtlasFile() {
        val blockAtlasKeys: MutableList<AtlasSource> = ObjectArrayList()

        resourcePack.models().forEach { model ->
            addKey(model.textures().layers().mapNotNull { it.key() }, blockAtlasKeys)
            addKey(model.textures().variables().values.mapNotNull { it.key() }, blockAtlasKeys)
            model.textures().particle()?.key()?.also { addKey(listOf(it), blockAtlasKeys) }
        }

        // Repeats are possible here: a texture used as both a layer and the particle is added
        // twice, and distinct() keeps it once.
        blockAtlasKeys.sortBy { key -> (key as? SingleAtlasSource)?.resource() }
        val currentAtlas = resourcePack.atlas(Atlas.BLOCKS)
        // When no blocks atlas exists, a new one is built. Otherwise the existing sources stay
        // first and the new ones are appended after them.
        val atlas = when (currentAtlas == null) {
            true -> Atlas.atlas(Atlas.BLOCKS, blockAtlasKeys.distinct())
            // Toevoegen aan de bestaande atlas sources
            false ->
                currentAtlas.toBuilder().sources(
                    currentAtlas.sources().plus(blockAtlasKeys).distinct()
                ).build() ?: Atlas.atlas(Atlas.BLOCKS, blockAtlasKeys.distinct())
        }
        atlas.addTo(resourcePack)
    }

    /**
     * A key found among the vanilla textures adds nothing. Any other key is appended as a single
     * source, including repeats.
     */
    private fun addKey(keys: List<Key>, blockAtlasKeys: MutableList<AtlasSource>) {
        keys.forEach { key ->
            VanillaResourcePack.resourcePack.texture(key) ?: AtlasSource.single(key).also(blockAtlasKeys::add)
        }
    }
}
