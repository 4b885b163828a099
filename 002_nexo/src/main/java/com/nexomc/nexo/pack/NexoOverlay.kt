package com.nexomc.nexo.pack

import team.unnamed.creative.ResourcePack
import team.unnamed.creative.metadata.overlays.OverlayEntry
import team.unnamed.creative.metadata.pack.FormatVersion
import team.unnamed.creative.metadata.pack.PackFormat
import team.unnamed.creative.overlay.Overlay

/**
 * The overlays the pack generator writes, in version order: each holds what clients from its version up
 * to the next entry's load ([format] is the pack format of that version; the first also serves older clients).
 */
enum class NexoOverlay(val id: String, val format: Int, private val minFormat: Int = format) {
    V1_21_1("nexo_1_21_1", 34, 22),
    V1_21_3("nexo_1_21_3", 42),
    V1_21_5("nexo_1_21_5", 55),
    V1_21_6("nexo_1_21_6", 63),
    V1_21_11("nexo_1_21_11", 75),
    V26_2("nexo_26_2", 84);

    /** The overlay of the pack being generated; [reset] starts a new one per generation. */
    var overlay: Overlay = Overlay.overlay(id)
        private set

    val entry: OverlayEntry get() = OverlayEntry.of(id, PackFormat.format(FormatVersion.formatVersion(minFormat),
        FormatVersion.formatVersion(entries.getOrNull(ordinal + 1)?.format?.minus(1) ?: 999)))

    /** This overlay in [resourcePack], added to it if missing. */
    fun overlay(resourcePack: ResourcePack): Overlay =
        resourcePack.overlay(id) ?: overlay.also(resourcePack::overlay)

    companion object {
        /** Points every entry at the overlay of its directory in [resourcePack], or at a new empty one. */
        fun reset(resourcePack: ResourcePack) = entries.forEach { it.overlay = resourcePack.overlay(it.id) ?: Overlay.overlay(it.id) }
    }
}
