package com.nexomc.nexo.pack

import com.nexomc.nexo.pack.atlas.remapModels
import com.nexomc.nexo.utils.KeyUtils
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.atlas.SingleAtlasSource
import team.unnamed.creative.font.BitMapFontProvider
import team.unnamed.creative.font.Font
import team.unnamed.creative.font.FontProvider
import team.unnamed.creative.model.ItemOverride
import team.unnamed.creative.model.ModelTexture
import team.unnamed.creative.model.ModelTextures
import team.unnamed.creative.overlay.ResourceContainer
import java.util.UUID

/**
 * Renames the pack's own models and the textures they use to meaningless keys (in the same folder, so
 * directory atlas sources still cover them), and template packs by the same names.
 */
class PackObfuscator {
    data class ObfuscatedModel(val originalKey: Key, val obfuscatedKey: Key)
    data class ObfuscatedTexture(val originalKey: Key, val obfuscatedKey: Key)

    private val models = LinkedHashMap<Key, ObfuscatedModel>()
    /** By texture key without ".png". */
    private val textures = LinkedHashMap<Key, ObfuscatedTexture>()

    fun obfuscate(resourcePack: ResourcePack) {
        val containers = listOf(resourcePack) + resourcePack.overlays()
        containers.flatMap { it.models() }.filter { it.key().namespace() != Key.MINECRAFT_NAMESPACE }.forEach { model ->
            models.getOrPut(model.key()) { ObfuscatedModel(model.key(), obfuscated(model.key())) }
            // A referenced texture whose file no container holds keeps its key, since there is no
            // file to rename along with it.
            modelTextureKeys(model.textures()).filter { key ->
                key.namespace() != Key.MINECRAFT_NAMESPACE && containers.any { it.texture(KeyUtils.appendPng(key)) != null }
            }.forEach { textures.getOrPut(it) { ObfuscatedTexture(it, obfuscated(it)) } }
        }
        apply(containers)
    }

    /** Renames the template pack's copies of obfuscated models and textures, and its references to them. */
    fun obfuscateTemplatePack(resourcePack: ResourcePack) = apply(listOf(resourcePack) + resourcePack.overlays())

    /**
     * The name-based UUID is the same for the same key on every run, and the folder is kept. So
     * nexo:item/sword becomes nexo:item/<uuid>, and nexo:sword, which has no slash, becomes
     * nexo:<uuid>.
     */
    private fun obfuscated(key: Key) = Key.key(key.namespace(),
        key.value().substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" } + UUID.nameUUIDFromBytes(key.asString().toByteArray()))

    /**
     * Keys never collected map to themselves, so vanilla parents and override targets are left
     * alone.
     */
    private fun model(key: Key) = models[key]?.obfuscatedKey ?: key
    private fun texture(key: Key) = textures[key]?.obfuscatedKey ?: key

    private fun modelTextureKeys(textures: ModelTextures) =
        (textures.layers() + textures.variables().values + listOfNotNull(textures.particle())).mapNotNull { it.key() }

    /**
     * A "#name" reference has no key and is kept as it is.
     */
    private fun remap(texture: ModelTexture) = texture.key()?.let { ModelTexture.ofKey(texture(it)) } ?: texture

    /**
     * Each toList copies the collection first, because the loop removes and adds entries in the
     * same container.
     */
    private fun apply(containers: List<ResourceContainer>) = containers.forEach { container ->
        container.models().toList().forEach { model ->
            val textures = model.textures().let { ModelTextures.of(it.layers().map(::remap), it.particle()?.let(::remap), it.variables().mapValues { (_, t) -> remap(t) }) }
            // The rebuilt model has a new key, so adding it without removing the old one would
            // leave both in the pack.
            container.removeModel(model.key())
            container.model(model.toBuilder().key(model(model.key())).parent(model.parent()?.let(::model)).textures(textures)
                .overrides(model.overrides().map { ItemOverride.of(model(it.model()), it.predicate()) }).build())
        }
        container.textures().toList().forEach { texture ->
            val key = KeyUtils.removeSuffix(texture.key(), ".png")
            // The map is keyed without ".png", so the suffix is stripped for the lookup. A texture
            // that was not collected keeps its file and key.
            val obfuscated = textures[key] ?: return@forEach
            container.removeTexture(texture.key())
            container.texture(texture.toBuilder().key(KeyUtils.appendPng(obfuscated.obfuscatedKey)).build())
        }
        container.items().toList().forEach { container.item(it.remapModels(::model)) }
        container.blockStates().toList().forEach { container.blockState(it.remapModels(::model)) }
        container.atlases().toList().forEach { atlas ->
            container.atlas(Atlas.atlas(atlas.key(), atlas.sources().map { source ->
                if (source is SingleAtlasSource && source.sprite() == null) AtlasSource.single(texture(source.resource())) else source
            }))
        }
        container.fonts().toList().forEach { font ->
            container.font(Font.font(font.key(), font.providers().map { provider ->
                if (provider !is BitMapFontProvider) provider
                else FontProvider.bitMap(KeyUtils.appendPng(texture(KeyUtils.removeSuffix(provider.file(), ".png"))), provider.height(), provider.ascent(), provider.characters())
            }))
        }
    }
}
