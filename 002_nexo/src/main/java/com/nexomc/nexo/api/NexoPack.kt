package com.nexomc.nexo.api

import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.font.Font
import team.unnamed.creative.metadata.overlays.OverlaysMeta
import team.unnamed.creative.overlay.Overlay
import team.unnamed.creative.overlay.ResourceContainer

object NexoPack {
    /** Adds everything of [source] to [target]: its files, its overlays and their entries; the metadata only where [target] has none. */
    @JvmStatic
    fun mergePack(target: ResourcePack, source: ResourcePack) {
        if (target.packMeta() == null) source.packMeta()?.let(target::packMeta)
        source.overlaysMeta()?.let { meta ->
            val entries = target.overlaysMeta()?.entries().orEmpty()
            target.overlaysMeta(OverlaysMeta.of((entries + meta.entries().filter { entry -> entries.none { it.directory() == entry.directory() } })))
        }
        mergeContainers(target, source)
        source.overlays().forEach { overlay ->
            val targetOverlay = target.overlay(overlay.directory()) ?: Overlay.overlay(overlay.directory()).also(target::overlay)
            mergeContainers(targetOverlay, overlay)
        }
    }

    /** Copies the files of [source] into [target]; atlases and fonts of the same key get their sources and providers joined, other files are replaced. */
    @JvmStatic
    fun mergeContainers(target: ResourceContainer, source: ResourceContainer) {
        source.textures().forEach(target::texture)
        source.models().forEach(target::model)
        source.items().forEach(target::item)
        source.blockStates().forEach(target::blockState)
        source.equipment().forEach(target::equipment)
        source.sounds().forEach(target::sound)
        source.unknownFiles().forEach(target::unknownFile)
        source.atlases().forEach { atlas ->
            val existing = target.atlas(atlas.key())?.sources().orEmpty()
            target.atlas(Atlas.atlas(atlas.key(), (existing + atlas.sources()).distinct()))
        }
        source.fonts().forEach { font ->
            val existing = target.font(font.key())?.providers().orEmpty()
            target.font(Font.font(font.key(), (existing + font.providers()).distinct()))
        }
    }
}
