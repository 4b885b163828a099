/*
 * Finishes the atlases of a ResourcePack. AtlasSplitter runs first, then a paintings atlas is
 * built on 1.21.4 and later, and then every root atlas is removed. Every atlas except blocks and
 * items is copied into each NexoOverlay. Relocation has to run last, because it also moves the
 * paintings atlas written just before it.
 */
package com.nexomc.nexo.pack.atlas

import com.nexomc.nexo.pack.NexoOverlay
import com.nexomc.nexo.pack.VanillaResourcePack
import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.VersionUtil
import com.nexomc.nexo.utils.atlasOrOverlays
import com.nexomc.nexo.utils.coversTexture
import com.nexomc.nexo.utils.toRegistry

import io.papermc.paper.registry.RegistryKey

import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.AtlasSource

class AtlasGenerator(private val resourcePack: ResourcePack) {
    fun generateAtlasFile() {
        AtlasSplitter(resourcePack).split()

        if (VersionUtil.atleast("1.21.4")) generatePaintingsAtlas()

        relocateRootAtlases()
    }

    private fun relocateRootAtlases() {
        // toList takes a copy of the atlases, so removing atlases from the pack does not change
        // the list being iterated.
        resourcePack.atlases().toList().forEach { atlas ->
            resourcePack.removeAtlas(atlas.key())
            // The blocks and items atlases are only removed from the root and are not added to any
            // overlay.
            if (atlas.key() != Atlas.BLOCKS && atlas.key() != Atlas.ITEMS) {
                NexoOverlay.entries.forEach { it.overlay(resourcePack).atlas(atlas) }
            }
        }
    }

    private fun generatePaintingsAtlas() {
        // Uses the painting sources found by atlasOrOverlays. If there are none, it uses the
        // vanilla pack's painting sources, or an empty list.
        var paintingSources = resourcePack.atlasOrOverlays(Atlas.PAINTINGS).ifEmpty {
            VanillaResourcePack.resourcePack.atlas(Atlas.PAINTINGS)?.sources().orEmpty()
        }

        var paintingAtlas = Atlas.atlas(Atlas.PAINTINGS, paintingSources)
        // Each painting variant's asset id becomes a single-texture source under the paintings/
        // prefix.
        RegistryKey.PAINTING_VARIANT.toRegistry()
            .map { AtlasSource.single(KeyUtils.prependIfMissing(it.assetId(), "paintings/")) }
            // Only add paintings whose texture is not already covered
            .filterNot { paintingSources.coversTexture(it.resource()) }
            .takeIf { it.count() > 0 }?.let { newPaintings ->
                paintingAtlas = paintingAtlas.toBuilder().run {
                    newPaintings.forEach(this::addSource)
                    build()
                }
                // The pack gets the atlas only when at least one new painting source was added.
                resourcePack.atlas(paintingAtlas)
            }
    }
}
