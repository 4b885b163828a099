package com.nexomc.nexo.utils

import com.nexomc.nexo.pack.VanillaResourcePack
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.atlas.DirectoryAtlasSource
import team.unnamed.creative.atlas.PalettedPermutationsAtlasSource
import team.unnamed.creative.atlas.SingleAtlasSource
import team.unnamed.creative.atlas.UnstitchAtlasSource
import team.unnamed.creative.item.Item
import team.unnamed.creative.model.Model
import team.unnamed.creative.overlay.ResourceContainer
import team.unnamed.creative.texture.Texture

/** The texture at [key] (with or without ".png") in the pack, else in the vanilla pack. */
fun textureOrVanilla(resourcePack: ResourcePack, key: Key): Texture? =
    listOf(resourcePack, VanillaResourcePack.resourcePack).firstNotNullOfOrNull { it.texture(key) ?: it.texture(KeyUtils.appendPng(key)) }

@JvmName("textureOrVanillaOf")
fun ResourcePack.textureOrVanilla(key: Key): Texture? = textureOrVanilla(this, key)

fun modelOrVanilla(container: ResourceContainer, key: Key): Model? = container.model(key) ?: VanillaResourcePack.resourcePack.model(key)

@JvmName("modelOrVanillaOf")
fun ResourcePack.modelOrVanilla(key: Key): Model? = modelOrVanilla(this, key)

fun ResourcePack.itemOrVanilla(key: Key): Item? = item(key) ?: VanillaResourcePack.resourcePack.item(key)

/** The sources of the atlas [key] in the pack and all its overlays. */
fun ResourcePack.atlasOrOverlays(key: Key): List<AtlasSource> =
    (atlas(key)?.sources().orEmpty() + overlays().flatMap { it.atlas(key)?.sources().orEmpty() }).distinct()

/** Whether one of the sources stitches the texture [texture] (its key without ".png"). */
fun List<AtlasSource>.coversTexture(texture: Key): Boolean = any { source ->
    when (source) {
        is SingleAtlasSource -> source.resource() == texture
        is DirectoryAtlasSource -> texture.value().startsWith(source.source().removeSuffix("/") + "/")
        is PalettedPermutationsAtlasSource -> texture in source.textures()
        is UnstitchAtlasSource -> source.resource() == texture
        else -> false
    }
}
