/*
 * Adds each Nexo overlay to a resource pack and rewrites its overlays metadata, and can fold a
 * lone overlay back into the pack root. Both functions compare overlay format ranges with the
 * pack's own range, or with the server handler's resource-pack format when the pack has no pack
 * meta. collapseSingleOverlay acts only when the metadata holds an entry for the overlay.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.api.NexoPack
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.utils.logs.Logs

import team.unnamed.creative.ResourcePack
import team.unnamed.creative.metadata.overlays.OverlayEntry
import team.unnamed.creative.metadata.overlays.OverlaysMeta
import team.unnamed.creative.metadata.pack.PackFormat

object Overlays {
    fun addToResourcepack(resourcePack: ResourcePack) {
        val skipUnsupported = Settings.PACK_SKIP_UNSUPPORTED_OVERLAYS.toBool()
        val mainFormats = resourcePack.packMeta()?.formats() ?: PackFormat.format(NMSHandlers.handler().resourcepackFormat())
        val nexoDirectories = NexoOverlay.entries.mapTo(HashSet()) { it.id }
        // Entries already naming a Nexo directory are dropped, so the fresh entries added below
        // replace them instead of piling up.
        val entries = resourcePack.overlaysMeta()?.entries()
            ?.filterNot { it.directory() in nexoDirectories }
            ?.toMutableList() ?: mutableListOf()

        NexoOverlay.entries.forEach { overlay ->
            resourcePack.overlay(overlay.overlay)
            entries += overlay.entry
        }

        if (skipUnsupported) {
            // An entry is unsupported when its range shares no format with the main range; its
            // overlay folder is removed by matching directory.
            val unsupported = entries.filterNot { mainFormats.overlaps(it.formats()) }.toSet()
            unsupported.forEach { entry ->
                resourcePack.overlays().removeIf { it.directory() == entry.directory() }
            }
            entries -= unsupported
        }

        resourcePack.overlaysMeta(
            OverlaysMeta.of(
                entries
                    .distinctBy { it.directory() } // make sure there are no entry-duplicates
                    .sortedWith(compareBy<OverlayEntry> { it.formats().min() }.thenBy { it.formats().max() })
            )
        )
    }

    //Collapse the single-overlay into the parent pack in case its only child
    fun collapseSingleOverlay(resourcePack: ResourcePack) {
        val directoryName = resourcePack.overlays().singleOrNull()?.directory() ?: return
        val mainFormats = resourcePack.packMeta()?.formats() ?: PackFormat.format(NMSHandlers.handler().resourcepackFormat())
        val overlayEntry = resourcePack.overlaysMeta()?.entries()
            ?.firstOrNull { it.directory() == directoryName } ?: return
        // A single overlay that could never load on the main formats stays as it is.
        if (!mainFormats.overlaps(overlayEntry.formats())) return

        NexoPack.mergeContainers(resourcePack, resourcePack.overlays().single())
        // Clearing both the overlays and the metadata leaves no entry pointing at the merged
        // folder.
        resourcePack.overlays().clear()
        resourcePack.overlaysMeta(OverlaysMeta.of(listOf()))
        Logs.logInfo("Folded the <aqua>$directoryName</aqua>-overlay into the pack-root")
    }

    /**
     * Closed ranges: 34..42 and 18..32 fail since 34 <= 32 is false, while 34..42 and 42..46 share
     * 42.
     */
    private fun PackFormat.overlaps(other: PackFormat) = min() <= other.max() && other.min() <= max()
}
