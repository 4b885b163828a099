package com.nexomc.nexo.pack

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.placements.PlacementType
import com.nexomc.nexo.pack.atlas.ModelGraph
import com.nexomc.nexo.pack.atlas.remapModels
import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.itemOrVanilla
import com.nexomc.nexo.utils.modelOrVanilla
import com.nexomc.nexo.utils.readImage
import com.nexomc.nexo.utils.textureOrVanilla
import com.nexomc.nexo.utils.toPngBytes

import java.awt.image.BufferedImage

import net.kyori.adventure.key.Key

import team.unnamed.creative.ResourcePack
import team.unnamed.creative.base.Writable
import team.unnamed.creative.item.Item
import team.unnamed.creative.item.ItemModel
import team.unnamed.creative.texture.Texture

import kotlin.math.roundToInt

/**
 * Generates per-furniture "preview" item models: a faded copy of a furniture
 * item's model and textures, for furniture whose preview opacity lies strictly
 * between 0 and 1.
 *
 * <p>Previews are generated at two levels — each base furniture item and each
 * of its placement variants — keyed by [PreviewId]. Faded models and textures
 * are shared per `key@percent` within one generation run.
 */
class FurniturePreviewModelGenerator(private val nexoPack: ResourcePack) {

  /** A resolved definition to derive a preview from. */
  private class Source(val key: Key, val model: ItemModel)

  /**
   * Identifies one generated preview: the furniture item, the concrete placement
   * ([placement] null for the base item, else a placement variant), and the
   * opacity percent (built from the preview opacity).
   */
  private data class PreviewId(val itemId: String, val placement: PlacementType?, val percent: Int)

  private var resourcePack: ResourcePack = nexoPack

  /** Model graph of [resourcePack], used to resolve models and their textures. */
  private var graph: ModelGraph = ModelGraph(resourcePack, emptyList())

  /** `key@percent` → generated preview model key, in generation order. */
  private val models = LinkedHashMap<Pair<Key, Int>, Key>()

  /** `key@percent` → generated preview texture key. */
  private val textures = LinkedHashMap<Pair<Key, Int>, Key>()

  /** Generated preview item model per [PreviewId], applied by [applyPreviewModels]. */
  private val generated = LinkedHashMap<PreviewId, Key>()

  /**
   * (Re)generates every needed preview model into [resourcePack]. All caches
   * from a previous run are cleared first.
   */
  @Synchronized
  fun generatePreviewModels(resourcePack: ResourcePack = this@FurniturePreviewModelGenerator.nexoPack) {
    // Every run starts over on the given pack, because cached keys from an earlier pack would
    // point at models and textures that the new pack lacks.
    this.resourcePack = resourcePack
    graph = ModelGraph(resourcePack, emptyList())
    models.clear()
    textures.clear()
    generated.clear()
    forEachPreviewing(::generateFor)
  }

  /**
   * Points each furniture mechanic at its generated preview model, or null if
   * none was generated for it.
   */
  @Synchronized
  fun applyPreviewModels() {
    forEachPreviewing { mechanic, id -> mechanic.previewItemModel = generated[id] }
  }

  /** Every furniture mechanic that previews — the base item and each variant. */
  private fun forEachPreviewing(action: (FurnitureMechanic, PreviewId) -> Unit) {
    // Only the first registered FurnitureFactory is walked. With none registered, nothing is
    // generated or applied.
    val factory = MechanicsManager.FACTORIES_BY_MECHANIC_ID.values.filterIsInstance<FurnitureFactory>()
      .firstOrNull() ?: return
    for (itemId in factory.items()) {
      val mechanic = factory.getMechanic(itemId) as? FurnitureMechanic ?: continue
      action(mechanic, previewId(mechanic, null))
      mechanic.placements?.variants?.forEach { (type, variant) ->
        action(variant, previewId(variant, type))
      }
    }
  }

  /**
   * Percent is opacity times 100, rounded. For example, 0.35 gives 35. It is part of every
   * generated key, so different opacities on one source never collide.
   */
  private fun previewId(mechanic: FurnitureMechanic, placement: PlacementType?): PreviewId =
    PreviewId(mechanic.itemID, placement, (mechanic.preview.opacity * 100).roundToInt())

  /**
   * Generates and records the preview model for one [mechanic] (base item or
   * placement variant).
   */
  private fun generateFor(mechanic: FurnitureMechanic, id: PreviewId) {
    // Always recompute from the live mechanic state, clearing leftovers from a
    // previous build or when previews don't apply.
    mechanic.previewItemModel = null
    if (!mechanic.preview.enabled || mechanic.isModelEngine) return
    // hidden or opaque: no preview needed
    val opacity = mechanic.preview.opacity.takeIf { it > 0f && it < 1f } ?: return

    val percent = id.percent
    val source = source(mechanic) ?: return
    val previewKey = previewKey(source.key, percent)
    // Another mechanic with the same source and percent may already have added this definition, so
    // it is reused as is.
    var model = resourcePack.item(previewKey)
    if (model == null) {
      // Fade the models the item definition references; the faded models and
      // textures are added to the pack as they are generated.
      var faded = false
      model = Item.item(previewKey, source.model).remapModels { key ->
        fadedModel(key, opacity, percent)?.also { faded = true } ?: key
      }
      // If no referenced model could be faded, no definition is added and the mechanic keeps a
      // null preview.
      if (!faded) return
      model.addTo(resourcePack)
    }
    mechanic.previewItemModel = previewKey
    generated[id] = previewKey
  }

  /** The definition a mechanic's preview fades, and the key it is generated from. */
  private fun source(mechanic: FurnitureMechanic): Source? {
    // The placed item takes priority over the furniture item itself.
    val item = NexoItems.itemFromId(mechanic.placedItemId) ?: NexoItems.itemFromId(mechanic.itemID)
    val definitionKey = mechanic.placedItemModel ?: item?.itemModel
    // An item definition is preferred. A bare model reference is used only when no definition
    // resolves.
    if (definitionKey != null) resourcePack.itemOrVanilla(definitionKey)
        ?.let { return Source(definitionKey, it.model()) }

    // No item definition: fall back to a plain reference to the item's model.
    val modelKey = item?.nexoMeta?.model ?: definitionKey ?: return null
    resourcePack.modelOrVanilla(modelKey) ?: return null
    return Source(modelKey, ItemModel.reference(modelKey))
  }

  /**
   * The faded copy of the model at [key] (and its textures) for [percent], added
   * to the pack. Null if any texture cannot be faded, so the preview falls back
   * to the real model.
   */
  private fun fadedModel(key: Key, opacity: Float, percent: Int): Key? {
    models[key to percent]?.let { return it }

    val model = graph.model(key) ?: return null
    val remap = LinkedHashMap<Key, Key>()
    for (texture in graph.effectiveTextures(key).values.distinct())
      // A single unfadable texture abandons the whole model. Textures faded before it stay in the
      // pack and the cache.
      remap[texture] = fadedTexture(texture, opacity, percent) ?: return null
    // A model without textures has nothing to fade, so it is left unchanged.
    if (remap.isEmpty()) return null

    val previewKey = previewKey(key, percent)
    val faded = model.toBuilder()
      .key(previewKey)
      .textures(graph.flattened(key, remap))
    resourcePack.model(faded.build())
    models[key to percent] = previewKey
    return previewKey
  }

  /**
   * The faded copy of the texture at [key] for [percent], added to the pack.
   * Texture metadata is carried across. Null if the texture is missing or
   * cannot be faded.
   */
  private fun fadedTexture(key: Key, opacity: Float, percent: Int): Key? {
    textures[key to percent]?.let { return it }

    val texture = resourcePack.textureOrVanilla(key) ?: return null
    val faded = fade(texture.data(), opacity) ?: return null
    // The ".png" is moved after the suffix. For example, block/chair.png at 50 becomes
    // block/chair_nexo_preview50.png. The recorded key has no ".png".
    val previewKey = previewKey(KeyUtils.removeSuffix(key, ".png"), percent)
    resourcePack.texture(Texture.texture(KeyUtils.appendSuffix(previewKey, ".png"), faded, texture.meta()))
    textures[key to percent] = previewKey
    return previewKey
  }

  /** Scales the alpha channel of every pixel by [opacity]; RGB is untouched. */
  private fun fade(data: Writable, opacity: Float): Writable? = runCatching {
    val image = readImage(data.toByteArray()) ?: return null
    // ARGB output keeps an alpha channel even when the source image has none.
    val faded = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
    for (x in 0 until image.width) {
      for (y in 0 until image.height) {
        val argb = image.getRGB(x, y)
        // For example, alpha 200 at opacity 0.5 becomes 100.
        val alpha = ((argb ushr 24) and 0xFF) * opacity
        faded.setRGB(x, y, (alpha.roundToInt().coerceIn(0, 255) shl 24) or (argb and 0x00FFFFFF))
      }
    }
    Writable.bytes(faded.toPngBytes())
  }.getOrNull()

  /**
   * For example, chair at 50 becomes chair_nexo_preview50.
   */
  private fun previewKey(key: Key, percent: Int) = KeyUtils.appendSuffix(key, "_nexo_preview$percent")
}
