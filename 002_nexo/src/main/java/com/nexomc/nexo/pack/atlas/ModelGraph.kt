package com.nexomc.nexo.pack.atlas

import com.nexomc.nexo.pack.VanillaResourcePack
import net.kyori.adventure.key.Key
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.model.Model
import team.unnamed.creative.model.ModelTexture
import team.unnamed.creative.model.ModelTextures
import team.unnamed.creative.overlay.Overlay

/**
 * The models of a pack with their parent chains, looked up in the pack, then [overlays] in order, then
 * vanilla; answers which textures a model finally renders.
 */
class ModelGraph(private val resourcePack: ResourcePack, private val overlays: List<Overlay>) {
    private val effectiveCache = HashMap<Key, Map<String, Key>>()

    fun model(key: Key): Model? = resourcePack.model(key)
        ?: overlays.firstNotNullOfOrNull { it.model(key) }
        ?: VanillaResourcePack.resourcePack.model(key)

    /** The model and its parents, child first, stopping at a missing model or a loop. */
    private fun chain(key: Key): List<Model> {
        val seen = HashSet<Key>()
        return generateSequence(model(key)) { model -> model.parent()?.let(::model) }.takeWhile { seen.add(it.key()) }.toList()
    }

    fun chainKeys(key: Key): Iterable<Key> = chain(key).map { it.key() }

    /** Whether the model or one of its parents comes from the pack (root or overlays) rather than vanilla. */
    fun touchesPack(key: Key): Boolean = chain(key).any { model -> resourcePack.model(model.key()) != null || overlays.any { it.model(model.key()) != null } }

    /** Whether the model itself is the pack's own, so it can be rewritten without shadowing a vanilla one. */
    fun editableInPlace(key: Key): Boolean = resourcePack.model(key) != null

    /** Texture slot to texture key, the nearest model of the chain winning and "#" references resolved. */
    fun effectiveTextures(key: Key): Map<String, Key> = effectiveCache.getOrPut(key) {
        val slots = LinkedHashMap<String, ModelTexture>()
        chain(key).forEach { model ->
            model.textures().layers().forEachIndexed { index, texture -> slots.putIfAbsent("layer$index", texture) }
            model.textures().variables().forEach { (name, texture) -> slots.putIfAbsent(name, texture) }
            model.textures().particle()?.let { slots.putIfAbsent("particle", it) }
        }
        slots.mapNotNull { (name, texture) -> resolve(slots, texture)?.let { name to it } }.toMap()
    }

    private fun resolve(slots: Map<String, ModelTexture>, texture: ModelTexture): Key? {
        var current = texture
        repeat(16) {
            val reference = current.reference() ?: return current.key()
            current = slots[reference] ?: return null
        }
        return null
    }

    fun changed(key: Key, remap: Map<Key, Key>): Boolean = effectiveTextures(key).values.any { it in remap }

    /** The model's effective textures as one flat set of slots, with [remap] applied. */
    fun flattened(key: Key, remap: Map<Key, Key>): ModelTextures {
        val textures = effectiveTextures(key).mapValues { (_, texture) -> remap[texture] ?: texture }
        val layers = textures.keys.filter { it.startsWith("layer") }.mapNotNull { it.removePrefix("layer").toIntOrNull() }.sorted()
        val orderedLayers = layers == layers.indices.toList()
        val builder = ModelTextures.builder()
        textures.forEach { (name, texture) ->
            when {
                name == "particle" -> builder.particle(ModelTexture.ofKey(texture))
                orderedLayers && name.removePrefix("layer").toIntOrNull() != null && name.startsWith("layer") -> Unit
                else -> builder.addVariable(name, ModelTexture.ofKey(texture))
            }
        }
        if (orderedLayers) builder.layers(layers.map { ModelTexture.ofKey(textures.getValue("layer$it")) })
        return builder.build()
    }
}
