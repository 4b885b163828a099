/*
 * Builds blockstate variants for custom blocks from a configuration section, and generates shifted
 * copies of block models for variants that set an offset. parse points each variant with an offset
 * at a derived key, and offsetModels collects the same keys together with their source models and
 * pixel offsets. generateOffsetModels then writes each of those models into the resource pack.
 * Both parse and offsetModels build the key through withOffset, so the variants and the generated
 * models stay matched.
 */
package com.nexomc.nexo.mechanics.custom_block

import com.nexomc.nexo.pack.VanillaResourcePack
import com.nexomc.nexo.utils.VectorUtils
import com.nexomc.nexo.utils.getRootId
import com.nexomc.nexo.utils.getRootSection
import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.sectionList
import com.nexomc.nexo.utils.logs.Logs
import net.kyori.adventure.key.Key
import org.bukkit.configuration.ConfigurationSection
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.base.Vector3Float
import team.unnamed.creative.blockstate.MultiVariant
import team.unnamed.creative.blockstate.Variant
import team.unnamed.creative.model.Element
import team.unnamed.creative.model.Model

object BlockVariants {

    private const val PIXELS_PER_BLOCK = 16f

    /**
     * Resolution order: the section's own "model", then the first variant that names one, then the
     * root "Pack.model", and last a key built from the root id.
     */
    fun model(section: ConfigurationSection): Key =
        section.key("model") ?: section.sectionList("variants").firstNotNullOfOrNull { it.key("model")
        } ?: (section.getRootSection().key("Pack.model") ?: Key.key(section.getRootId()))

    fun parse(section: ConfigurationSection, model: Key): MultiVariant {
        val variants = section.sectionList("variants").map { variant ->
            val variantModel = variant.key("model") ?: model
            val offset = variant.offset()
            Variant.builder()
                .model(offset?.let { variantModel.withOffset(it) } ?: variantModel)
                .weight(variant.getInt("weight", 1))
                .x(variant.getInt("x"))
                .y(variant.getInt("y"))
                .uvLock(variant.getBoolean("uvlock"))
                .build()
        }.toList()
        // With no "variants" entries, a single default variant using the given model is returned,
        // so the result is never empty.
        return MultiVariant.of(variants.ifEmpty { listOf(Variant.builder().model(model).build()) })
    }

    fun offsetModels(section: ConfigurationSection, model: Key): List<OffsetModel> =
        section.sectionList("variants").mapNotNull { variant ->
            val offset = variant.offset() ?: return@mapNotNull null
            val source = variant.key("model") ?: model
            OffsetModel(
                key = source.withOffset(offset),
                source = source,
                offset = offset
            )
        }

    /**
     * x and y are reset to zero before rotate runs, so the rotation replaces the configured one
     * instead of adding to it.
     */
    inline fun MultiVariant.rotated(crossinline rotate: Variant.Builder.() -> Unit): MultiVariant =
        MultiVariant.of(variants().map { variant ->
            variant.toBuilder().x(0).y(0).apply(rotate).build()
        })

    fun generateOffsetModels(
        resourcePack: ResourcePack,

        offsetModels: Collection<OffsetModel>,

        warnMissing: Boolean
    ) {
        // Several variants can share a source and offset, so duplicates by key are built only
        // once.
        for (offsetModel in offsetModels.distinctBy { it.key }) {
            // Models already in the pack keep their own definition and are never overwritten.
            if (resourcePack.model(offsetModel.key) != null) continue

            val model = resourcePack.findModel(offsetModel.source)
            if (model == null) {
                val message = "Could not offset block-model ${offsetModel.source.asString()} as it does not exist in the pack"
                if (warnMissing) Logs.logWarn(message)
                else Logs.debug(message)
                continue
            }

            // Walks the model and its parents, capped at 16 steps so a parent cycle cannot loop
            // forever. The first model with elements supplies them.
            val elements = generateSequence(model) { resourcePack.parentModel(it) }
                .take(16)
                .firstOrNull { it.elements().isNotEmpty() }
                ?.elements()
            if (elements == null) {
                Logs.logWarn("Could not offset block-model ${offsetModel.source.asString()} as it has no elements")
                continue
            }
            val offsetElements = elements.map { element -> element.offset(offsetModel.offset) }.toList()

            // With 16 pixels per block, -16..32 pixels allows an element to reach one block beyond
            // each side.
            val bounds = -PIXELS_PER_BLOCK..(2 * PIXELS_PER_BLOCK)
            val fitsBounds = offsetElements.all { element ->
                listOf(element.from(), element.to()).all { vector ->
                    vector.all { value -> value in bounds }
                }
            }
            // An out-of-range offset still yields a model under the offset key, holding the
            // unshifted elements, so the variant's reference resolves.
            if (!fitsBounds) {
                Logs.logWarn(
                    "Offset ${
                        offsetModel.offset.toArray().joinToString()
                    } pushes ${offsetModel.source.asString()} outside the ${-PIXELS_PER_BLOCK.toInt()} to ${(2 * PIXELS_PER_BLOCK).toInt()} model bounds, using it without an offset"
                )
            }

            // Parent is the source, so properties not set here, such as textures, come from it,
            // while the shifted elements replace the inherited ones.
            Model.model()
                .key(offsetModel.key)
                .parent(offsetModel.source)
                .ambientOcclusion(model.ambientOcclusion())
                .elements(if (fitsBounds) offsetElements else elements)
                .build()
                .addTo(resourcePack)
        }
    }

    // Offset is configured in blocks and converted to model pixels
    private fun ConfigurationSection.offset(): Vector3Float? {
        // The offset is read in blocks and multiplied by 16: "0.5 0 0" becomes (8, 0, 0) pixels. A
        // zero result returns null, so no offset model is made.
        val offset = VectorUtils.vector3fFromString(getString("offset") ?: return null, 0f)
            .let { vector -> Vector3Float(vector.x, vector.y, vector.z).multiply(PIXELS_PER_BLOCK) }

        return offset.takeUnless { it == Vector3Float.ZERO }
    }

    /**
     * Keeps the namespace and appends each axis, e.g. stone with (8, 0, -4) becomes
     * stone_offset_8_0_-4.
     */
    private fun Key.withOffset(offset: Vector3Float) =
        Key.key(namespace(), "${value()}_offset_${offset.x().offset()}_${offset.y().offset()}_${offset.z().offset()}")

    /**
     * Whole values drop the decimal part, so 8f gives "8" while 2.5f stays "2.5".
     */
    private fun Float.offset() = if (this % 1f == 0f) toInt().toString() else toString()

    private fun Element.offset(offset: Vector3Float) = toBuilder()
        .from(from().add(offset))
        .to(to().add(offset))
        .apply {
            // The rotation origin moves with the element, so it still turns about the same point
            // relative to its own geometry.
            rotation()?.let { oldRotation -> rotation(oldRotation.origin(oldRotation.origin().add(offset))) }
        }.build()

    /**
     * Falls back to the vanilla pack, so vanilla block models can also be offset.
     */
    private fun ResourcePack.findModel(key: Key) = model(key) ?: VanillaResourcePack.resourcePack.model(key)

    data class OffsetModel(val key: Key, val source: Key, val offset: Vector3Float)

    private fun ResourcePack.parentModel(model: Model): Model? = model.parent()
        ?.let { findModel(it) }
}
