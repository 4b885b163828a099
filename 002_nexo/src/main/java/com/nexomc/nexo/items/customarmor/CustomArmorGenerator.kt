/*
 * Builds resource-pack equipment models and layer textures for items configured with CustomArmor.
 * Items are grouped by CustomArmor id, and each group collects its layer textures, its items'
 * non-default equippable asset ids and its item ids for warnings. Each group gets one equipment
 * model per asset id, or one under its layer key when it has none, plus overlay variants.
 * Afterwards the layer textures are copied to per-layer-type paths named after the group, and
 * sources nothing else uses are removed.
 */
package com.nexomc.nexo.items.customarmor

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.pack.NexoOverlay
import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.logs.Logs
import io.papermc.paper.datacomponent.DataComponentTypes
import net.kyori.adventure.key.Key
import org.bukkit.Bukkit
import org.bukkit.inventory.ItemStack
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.equipment.Equipment
import team.unnamed.creative.equipment.EquipmentLayer
import team.unnamed.creative.equipment.EquipmentLayerType
import team.unnamed.creative.texture.Texture
import java.io.File
import java.util.Locale

class CustomArmorGenerator(private val resourcePack: ResourcePack) {

  fun generatePackFiles() {
    val groups = collectGroups()

    for (group in groups) {
      if (group.layers.isEmpty()) {
        Logs.logWarn("${group.description} defines no layers, nothing will render when equipped")
        continue
      }
      // Mixing an elytra layer with humanoid layers only produces warnings; the group is still
      // written.
      if (CustomArmorLayer.ELYTRA in group.layers && group.layers.keys.any { it.isHumanoid }) {
        Logs.logWarn("${group.description} defines both armor-layers and an elytra-layer, chestplates using it will render wings")
        Logs.logWarn("Give the elytra its own CustomArmor.id", true)
      }
      if (group.assetIds.size > 1) {
        Logs.logWarn("${group.description} is used with several asset-ids ${group.assetIds.joinToString { it.asString() }}, generating a model for each")
      }

      // Without asset ids, the model key falls back to nexo:<group id>, which is also the layers'
      // texture key.
      for (assetId in group.assetIds.ifEmpty { setOf(group.layerKey) }) {
        writeEquipment(assetId, group)
      }
    }

    relocateLayerTextures(groups)
  }

  companion object {
    /** Deletes the nexo_custom_armor datapack from every world folder. */
    fun legacyCleanup() {
      Bukkit.getServer().worldContainer.listFiles { file -> file.isDirectory }.orEmpty()
        .mapNotNull { it.resolve("datapacks/nexo_custom_armor").takeIf(File::exists) }
        .forEach(File::deleteRecursively)
    }
  }

  private fun collectGroups(): Collection<ArmorGroup> {
    val groups = LinkedHashMap<String, ArmorGroup>()
    for ((itemId, item) in NexoItems.entries()) {
      val customArmor = item.nexoMeta.customArmor ?: continue
      // The first item with a given id creates the group, and later items with that id join it in
      // NexoItems iteration order.
      val group = groups.getOrPut(customArmor.id) { ArmorGroup(customArmor.id) }
      group.itemIds.add(itemId)

      // the item type's default asset id does not count as an equipment-model of its own
      val vanillaAssetId = runCatching { ItemStack.of(item.type).getData(DataComponentTypes.EQUIPPABLE)?.assetId() }.getOrNull()
      // An item whose equippable asset id equals its type's default is treated as having none and
      // only gets a warning.
      val assetId = item.equippable?.assetId()?.takeIf { it != vanillaAssetId }
      if (assetId != null) group.assetIds.add(assetId)
      else Logs.logWarn("$itemId does not point Components.equippable.asset_id at an equipment-model of its own, set it to ${customArmor.assetId.asString()} for its CustomArmor-layers to render")
      for ((layer, texture) in customArmor.layers) {
        // The first texture set for a layer wins. A later identical texture passes silently, and a
        // different one is warned about and ignored.
        val previous = group.layers.putIfAbsent(layer, texture) ?: continue
        if (previous == texture) continue
        Logs.logWarn("$itemId sets CustomArmor.${layer.configKey} to ${texture.asString()}, but ${group.id} already uses ${previous.asString()} from another item")
      }
    }
    return groups.values
  }

  private fun writeEquipment(key: Key, group: ArmorGroup) {
    // If a model already exists for this key, as parsed equipment or as a raw file at either path,
    // nothing is generated for the key, overlays included.
    if (resourcePack.equipment(key) != null) return
    if (resourcePack.unknownFile("assets/${key.namespace()}/equipment/${key.value()}.json") != null) return
    if (resourcePack.unknownFile("assets/${key.namespace()}/models/equipment/${key.value()}.json") != null) return

    // Every layer type shares this one texture key, and relocateLayerTextures fills each layer
    // type's folder.
    val layer = listOf(EquipmentLayer.layer(group.layerKey))

    val baseLayers = writeEquipmentLayersFor(group, layer, null)
    // When no layer is available in the base pack, no base model is written, but overlays can
    // still get one.
    if (baseLayers.isNotEmpty()) resourcePack.equipment(Equipment.equipment(key, baseLayers))

    // overlays from 1.21.5 on get their own model when their available layers differ from the base
    for (overlay in NexoOverlay.entries.filter { it.ordinal >= NexoOverlay.V1_21_5.ordinal }) {
      val layers = writeEquipmentLayersFor(group, layer, overlay)
      // Only the counts are compared. For example, a base with 2 layers and an overlay with 3
      // gives the overlay its own model, while equal counts give it none.
      if (layers.size != baseLayers.size) overlay.overlay.equipment(Equipment.equipment(key, layers))
    }
  }

  /**
   * Copies each layer texture to nexo:entity/equipment/<layer-type>/<group-id>.png and removes
   * the sources that are no longer used.
   */
  private fun relocateLayerTextures(groups: Collection<ArmorGroup>) {
    // Every target is recorded so that a texture that is one group's source and another's
    // destination survives cleanup.
    val destinations = mutableSetOf<Key>()
    val consumedSources = mutableSetOf<Key>()
    // do not remove textures which e.g. custom-items models still use
    val modelTextures = resourcePack.models()
      .flatMap { model ->
        val textures = model.textures()
        buildList {
          addAll(textures.layers())
          addAll(textures.variables().values)
          add(textures.particle())
        }
      }
      .mapNotNullTo(mutableSetOf()) { it?.key()?.let { key -> KeyUtils.appendSuffix(key, ".png") } }

    for (group in groups) for ((layer, source) in group.layers) {
      // For example, a HUMANOID layer of group ruby goes to
      // nexo:entity/equipment/humanoid/ruby.png.
      val destination = Key.key("nexo", "entity/equipment/${layer.layerType.name.lowercase(Locale.ROOT)}/${group.id}.png")

      if (source == destination) {
        destinations.add(destination)
        continue
      }
      val texture = resourcePack.texture(source)
      if (texture == null) {
        Logs.logWarn("${group.description} points CustomArmor.${layer.configKey} at ${source.asString()}, which is not in the pack")
        continue
      }
      // Sources are removed only after the loop, so a source shared by several groups is copied
      // for each of them first.
      destinations.add(destination)
      consumedSources.add(source)
      resourcePack.texture(Texture.texture(destination, texture.data(), texture.meta()))

    }
    (consumedSources - destinations - modelTextures).forEach(resourcePack::removeTexture)
  }

  /**
   * Maps each layer type available in target, where null means the base pack, to the shared layer
   * list, in sorted order.
   */
  private fun writeEquipmentLayersFor(
    group: ArmorGroup,
    layer: List<EquipmentLayer>,
    target: NexoOverlay?
  ): Map<EquipmentLayerType, List<EquipmentLayer>> =
    group.layers.keys.filter { it.availableIn(target) }
      .sorted()
      .associate { it.layerType to layer }

  private class ArmorGroup(val id: String) {
    val layers = LinkedHashMap<CustomArmorLayer, Key>()
    val assetIds = LinkedHashSet<Key>()
    val itemIds = mutableListOf<String>()
    /** Texture key of the equipment layers, also the model key when no asset-id is set. */
    val layerKey = Key.key("nexo", id)
    /**
     * Group id plus its item ids, used in log messages.
     */
    val description get() = "CustomArmor $id (${itemIds.joinToString()})"
  }

}
