/*
 * Finishes the pack's texture atlases. AtlasSplitter runs first; then, on 1.21.4 or later, the
 * paintings atlas gains a source for every registered painting variant it lacks. Existing painting
 * sources come from the pack or its overlays, and fall back to the vanilla pack's paintings atlas
 * when those are empty.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.VersionUtil
import com.nexomc.nexo.utils.atlasOrOverlays
import com.nexomc.nexo.utils.toRegistry
import io.papermc.paper.registry.RegistryKey
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.AtlasSource

class AtlasGenerator(private val resourcePack: ResourcePack) {

    fun generateAtlasFile() {
        AtlasSplitter(resourcePack).split()
        generatePaintingsAtlas()
    }

    private fun generatePaintingsAtlas() {
        if (!VersionUtil.atleast("1.21.4")) return

        var paintingSources = resourcePack.atlasOrOverlays(Atlas.PAINTINGS)
        if (paintingSources.isEmpty()) paintingSources = VanillaResourcePack.resourcePack.atlas(Atlas.PAINTINGS)?.sources() ?: emptyList()

        val paintingAtlas = Atlas.atlas(Atlas.PAINTINGS, paintingSources)
        // Each registered variant becomes a single-texture source built from its asset id, using
        // KeyUtils.prependIfMissing with "paintings/".
        val unregisteredPainting = RegistryKey.PAINTING_VARIANT.toRegistry().map { AtlasSource.single(KeyUtils.prependIfMissing(it.assetId(), "paintings/")) }
        val missingPaintings = unregisteredPainting.filter { it.resource() !in paintingAtlas }
        // When no painting is missing, the pack is left as it was and no atlas is written.
        if (missingPaintings.isNotEmpty()) {
            with(paintingAtlas.toBuilder()) {
                missingPaintings.forEach { addSource(it) }
                resourcePack.atlas(build())
            }
        }
    }
}
