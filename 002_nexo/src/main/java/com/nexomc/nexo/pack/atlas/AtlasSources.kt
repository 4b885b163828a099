/*
 * Helpers that inspect and prune texture atlas source lists for a resource pack. coversSprite asks
 * whether any source yields a given sprite key, checking directory sources against textures
 * present in the pack, vanilla or its overlays. filterUsed narrows paletted-permutation and
 * unstitch sources to entries whose sprites appear in a given set and drops sources left empty.
 * spriteBase maps a permuted sprite back to its base texture.
 */
package com.nexomc.nexo.pack.atlas

import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.textureOrVanilla
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.atlas.DirectoryAtlasSource
import team.unnamed.creative.atlas.PalettedPermutationsAtlasSource
import team.unnamed.creative.atlas.SingleAtlasSource
import team.unnamed.creative.atlas.UnstitchAtlasSource

const val ITEM_SIDE = "item"
const val BLOCK_SIDE = "block"

/**
 * For minecraft:item/stick and side "item" this gives nexo:atlas/item/minecraft/item/stick.
 */
fun atlasCloneKey(key: Key, side: String): Key = Key.key("nexo", "atlas/$side/${key.namespace()}/${key.value()}")

fun suffixed(key: Key, suffix: String): Key = Key.key(key.namespace(), key.value() + suffix)

fun coversSprite(sources: List<AtlasSource>, key: Key, resourcePack: ResourcePack): Boolean = sources.any {
    // A directory source with prefix "block/" and source "blocks" covers ns:block/stone only if
    // ns:blocks/stone exists.
    when (it) {
        is SingleAtlasSource -> it.resource() == key || it.sprite() == key
        is DirectoryAtlasSource -> key.value().startsWith(it.prefix()) &&
            textureExists(resourcePack, Key.key(key.namespace(), "${it.source()}/${key.value().removePrefix(it.prefix())}"))
        is PalettedPermutationsAtlasSource -> it.spriteBase(key) != null
        is UnstitchAtlasSource -> it.regions().any { region -> region.sprite() == key }
        else -> false
    }
}

/**
 * Tries the main pack or vanilla first, then each overlay with the key as given and with ".png"
 * appended.
 */
private fun textureExists(resourcePack: ResourcePack, key: Key): Boolean =
    textureOrVanilla(resourcePack, key) != null || resourcePack.overlays().any { overlay ->
        overlay.texture(key) != null || overlay.texture(KeyUtils.appendSuffix(key, ".png")) != null
    }

fun virtualOnly(sources: List<AtlasSource>): List<AtlasSource> = sources.filter {
    it is PalettedPermutationsAtlasSource || it is UnstitchAtlasSource
}

fun filterUsed(sources: List<AtlasSource>, textures: Set<Key>): List<AtlasSource> = sources.mapNotNull {
    when (it) {
        is PalettedPermutationsAtlasSource -> {
            // Base ns:trim, separator "_" and permutation "gold" stay only if ns:trim_gold is in
            // textures.
            val baseTextures = it.textures().filter { base ->
                it.permutations().keys.any { permutation -> textures.contains(suffixed(base, "${it.separator()}$permutation")) }
            }
            // Null drops the source through mapNotNull; other source kinds pass through unchanged.
            if (baseTextures.isEmpty()) null
            else AtlasSource.palettedPermutations(baseTextures, it.paletteKey(), it.permutations(), it.separator())
        }
        is UnstitchAtlasSource -> {
            val regions = it.regions().filter { region -> textures.contains(region.sprite()) }
            if (regions.isEmpty()) null
            else AtlasSource.unstitch(it.resource(), regions, it.divisor())
        }
        else -> it
    }
}

/**
 * Returns null when no base in the sprite's namespace matches.
 */
fun PalettedPermutationsAtlasSource.spriteBase(sprite: Key): Key? = textures().firstOrNull { base ->
    base.namespace() == sprite.namespace() && permutations().keys.any {
        sprite.value() == base.value() + separator() + it
    }
}
