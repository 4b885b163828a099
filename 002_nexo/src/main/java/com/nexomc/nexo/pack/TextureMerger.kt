/*
 * Packs the textures used by a resource pack's models into shared 512x512 atlas images named
 * nexo:atlases/atlas_N and rewrites those models to sample from the atlases. The configured mode
 * chooses the path. SIMPLE places whole textures on a 32x32 grid of 16px cells. FULL cuts out only
 * the UV rectangles that model faces actually use and packs them on shelves. NONE does nothing.
 * Both merging paths share the same order: collect the mergeable textures (referenced by a model,
 * not animated, not a paletted-permutation output), render and add the atlases, then rebuild each
 * affected model. Models without elements get per-pixel layer elements. The original textures are
 * removed last, because the model rewrite still looks them up in the pack.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.mapCapacity
import com.nexomc.nexo.utils.modelOrVanilla
import com.nexomc.nexo.utils.readImage
import com.nexomc.nexo.utils.toPngBytes
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap
import java.awt.image.BufferedImage
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.kyori.adventure.key.Key
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.PalettedPermutationsAtlasSource
import team.unnamed.creative.base.CubeFace
import team.unnamed.creative.base.Vector3Float
import team.unnamed.creative.base.Writable
import team.unnamed.creative.model.Element
import team.unnamed.creative.model.ElementFace
import team.unnamed.creative.model.Model
import team.unnamed.creative.model.ModelTexture
import team.unnamed.creative.model.ModelTextures
import team.unnamed.creative.overlay.ResourceContainer
import team.unnamed.creative.texture.Texture
import team.unnamed.creative.texture.TextureUV

class TextureMerger(private val resourcePack: ResourceContainer) {

    /**
     * The lambda runs when the setting holds a value that matches no Type; it receives that value,
     * logs it together with the valid names, and makes SIMPLE the mode.
     */
    val mergeType = Settings.PACK_MERGE_TEXTURES.toEnumOrGet(Type::class.java) {
        Logs.logError("Invalid TextureAtlasMerger type: ".plus(it).plus(", defaulting to ").plus(Type.SIMPLE), true)
        Logs.logError("Valid options are: ".plus(Type.entries.joinToString()), true)
        Type.SIMPLE
    }

    enum class Type {
        SIMPLE,
        FULL,
        NONE;

        fun isNone() = this == NONE
    }

    // Atlas size and Positioning Constants
    companion object {
        const val ATLAS_SIZE = 512 // 512x512 atlas
        const val GRID_SIZE = 32 // Grid cells per atlas side
        const val CELL_SIZE = ATLAS_SIZE / GRID_SIZE // Each cell is 16x16
        /**
         * Elements generated from layer images are one model unit thick, spanning z 7.5 to 8.5
         * around the block centre.
         */
        private const val ITEM_GEN_MIN_Z = 7.5f
        private const val ITEM_GEN_MAX_Z = 8.5f

        /**
         * Builds a 3D item-style mesh for one layer image. A full 16x16 slab shows the whole
         * texture on its front and back. Then each opaque pixel that touches a transparent pixel
         * or the image border gets a one-pixel element, which exposes only those edge sides. Face
         * UVs are normalized to 0..1 of this image and reference "#layerN"; callers remap them
         * into atlas coordinates.
         */
        fun generateLayerElements(
            layerIndex: Int,
            image: BufferedImage
        ): List<Element> {
            val imgWidth = image.width
            val imgHeight = image.height

            // Model units per image pixel: a 16px image gives 1.0 and a 32px image gives 0.5.
            val pxSizeX = 16f / imgWidth
            val pxSizeY = 16f / imgHeight

            val faceSouth = ElementFace.face(TextureUV.uv(0f, 0f, 1f, 1f), "#layer$layerIndex", null, 0, -1)
            // The north face runs u from 1 to 0, so the back of the slab shows the texture
            // mirrored.
            val faceNorth = ElementFace.face(TextureUV.uv(1f, 0f, 0f, 1f), "#layer$layerIndex", null, 0, -1)

            val base = Element.element()
                .from(Vector3Float(0f, 0f, ITEM_GEN_MIN_Z))
                .to(Vector3Float(16f, 16f, ITEM_GEN_MAX_Z))
                .faces(
                    mapOf(
                        CubeFace.SOUTH to faceSouth,
                        CubeFace.NORTH to faceNorth
                    )
                )
                .build()

            // A pixel counts as opaque when its alpha byte is nonzero, so even faintly translucent
            // pixels get edge geometry.
            val opaque = Array(imgWidth) { x -> BooleanArray(imgHeight) { y ->
                (image.getRGB(x, y) ushr 24) != 0
            } }

            val elements = mutableListOf(base)

            // Coordinates outside the image read as transparent, so border pixels always receive
            // their outer faces.
            fun isOpaque(px: Int, py: Int) =
                px in 0 until imgWidth && py in 0 until imgHeight && opaque[px][py]

            for (py in 0 until imgHeight) for (px in 0 until imgWidth) {
                if (!opaque[px][py]) continue

                // Each pixel edge face samples exactly its own pixel: in a 16px-wide image, column
                // 3 gives u 0.1875 to 0.25.
                val u0 = px.toFloat() / imgWidth
                val v0 = py.toFloat() / imgHeight
                val u1 = (px + 1f) / imgWidth
                val v1 = (py + 1f) / imgHeight

                val face = ElementFace.face(TextureUV.uv(u0, v0, u1, v1), "#layer$layerIndex", null, 0, -1)

                val faces = mutableMapOf<CubeFace, ElementFace>()
                if (!isOpaque(px - 1, py)) faces[CubeFace.WEST] = face
                if (!isOpaque(px + 1, py)) faces[CubeFace.EAST] = face
                if (!isOpaque(px, py - 1)) faces[CubeFace.UP] = face
                if (!isOpaque(px, py + 1)) faces[CubeFace.DOWN] = face
                // Pixels with opaque neighbours on all four sides are already covered by the slab
                // and get no element.
                if (faces.isEmpty()) continue

                // Image rows grow downward while model y grows upward, so row py spans y
                // (h-py-1)..(h-py). For a 16px image, row 0 becomes y 15..16.
                elements.add(
                    Element.element()
                        .from(Vector3Float(px * pxSizeX, (imgHeight - py - 1) * pxSizeY, ITEM_GEN_MIN_Z))
                        .to(Vector3Float((px + 1) * pxSizeX, (imgHeight - py) * pxSizeY, ITEM_GEN_MAX_Z))
                        .faces(faces)
                        .build()
                )
            }
            return elements
        }
    }

    // Represents a position in the atlas grid
    data class GridPosition(val row: Int, val col: Int)

    // Information about texture positioning within an atlas
    data class TextureAssignment(
        val key: Key,
        val positions: Set<GridPosition>,
        val width: Int,
        val height: Int,
        val atlasIndex: Int,
        val image: BufferedImage
    ) {
        /**
         * Maps UVs into this texture's place in its atlas. The pixel origin is the top-left
         * occupied cell (lowest row-major index) times 16. A given originalUV is scaled by the
         * texture's pixel size; without one, the whole texture rectangle is returned. Example: a
         * 32x16 texture at row 2, col 3 sits at x=48, y=32, and uv 0..0.5 by 0..1 maps to u
         * 0.09375..0.125 and v 0.0625..0.09375.
         */
        fun calculateUVs(originalUV: TextureUV? = null): TextureUV {
            // minBy needs at least one position; assignTexturesToGrid only creates an assignment
            // after marking at least one cell.
            val minPos = positions.minBy { it.row * GRID_SIZE + it.col }
            val x = minPos.col * CELL_SIZE
            val y = minPos.row * CELL_SIZE

            // Validate dimensions
            val validatedWidth = if (width in 1..ATLAS_SIZE) width.toFloat() else CELL_SIZE.toFloat()
            // Sizes outside 1..512 fall back to a single 16px cell.
            val validatedHeight = if (height in 1..ATLAS_SIZE) height.toFloat() else CELL_SIZE.toFloat()

            return if (originalUV != null) {
                val origFrom = originalUV.from()
                val origTo = originalUV.to()

                TextureUV.uv(
                    (x + origFrom.x() * validatedWidth) / ATLAS_SIZE,
                    (y + origFrom.y() * validatedHeight) / ATLAS_SIZE,
                    (x + origTo.x() * validatedWidth) / ATLAS_SIZE,
                    (y + origTo.y() * validatedHeight) / ATLAS_SIZE
                )
            } else {
                TextureUV.uv(x.toFloat() / ATLAS_SIZE, y.toFloat() / ATLAS_SIZE,
                    (x + validatedWidth) / ATLAS_SIZE, (y + validatedHeight) / ATLAS_SIZE)
            }
        }
    }

    // Main Entry Point
    fun stitchTextures() {
        // NONE returns before any logging, leaving the pack untouched.
        if (mergeType == Type.NONE) return

        Logs.logInfo("Merging all Textures into shared Atlas...")

        if (mergeType == Type.SIMPLE) stitchSimple()
        else stitchFull()

        Logs.logSuccess("Finished merging all textures!")
    }

    /**
     * Simple grid-based atlas stitching.
     */
    private fun stitchSimple() {
        // The order matters here: the atlases must exist before models point to them, and
        // originals are removed only after updateModelTextureReferences has checked their metadata
        // through the pack.
        val textureAssignments = assignTexturesToGrid()
        val atlases = createAtlases(textureAssignments)

        atlases.forEach { (index, image) ->
            val data = image.toPngBytes()
            // The index in this key must match the layer keys built in
            // updateModelTextureReferences, which use the same name without the .png suffix.
            val atlasKey = Key.key("nexo", "atlases/atlas_$index.png")
            val atlasTexture = Texture.texture(atlasKey, Writable.bytes(data))
            resourcePack.texture(atlasTexture)
        }
        updateModelTextureReferences(textureAssignments)

        // Assignment keys carry the .png suffix, so they remove the texture files directly.
        textureAssignments.forEach { resourcePack.removeTexture(it.key) }
    }

    /**
     * Full context-aware atlas stitching.
     */
    private fun stitchFull() {
        // Keys here include .png; an empty result means no model uses a mergeable texture, so
        // nothing changes.
        val collectedTextures = collectMergeableTextures()
        if (collectedTextures.isEmpty()) return

        // Decode every mergeable texture once; partial UV access goes through subimages.
        val decoded: Map<Key, BufferedImage> = collectedTextures
            .mapNotNull { (textureKey, bytes) -> textureKey.to(bytes.readImage() ?: return@mapNotNull null) }
            .toMap()
            .toSortedMap()

        // Model texture references carry no .png suffix, so membership tests against models use
        // this stripped set.
        val mergeableTextureKeySet = collectedTextures.keys
            .map { KeyUtils.removeSuffix(it, ".png") }
            .toSortedSet()

        // Pairs a model with the element list it effectively renders: its own or inherited
        // elements, after any quadrant split.
        data class ModelData(val model    : Model, val elements: List<Element>)

        // Models are handled in key order. An element is split once (not recursively) if any of
        // its faces shows a mergeable texture with a UV span above 0.5 in both u and v. A full
        // 0..1 face qualifies; a face spanning 0..0.5 in u does not, because 0.5 is not above 0.5.
        val modelDataList = resourcePack.models()
            .sortedBy { it.key() }
            .map { model -> ModelData(model, collectElements(model).flatMap { element ->
                val needsSplit = element.faces().any { (cubeFace, face) ->
                    val texKey = resolveTextureKeyFromModel(model, face.texture()) ?: return@any false
                    if (texKey !in mergeableTextureKeySet) return@any false
                    val uv = face.uv() ?: defaultUVForFace(element, cubeFace)
                    abs(uv.to().x() - uv.from().x()) > 0.5f && abs(uv.to().y() - uv.from().y()) > 0.5f
                }
                if (needsSplit) splitElementIntoQuadrants(element) else listOf(element)
            }) } // Split elements whose faces span large UV regions into quadrants

        // === Phase 2: Collect Used Crops ===
        val usedCrops = mutableSetOf<CropKey>()

        // Each face on a mergeable texture adds its UV rectangle, with the corners reordered to
        // min/max. A flipped face and its unflipped twin therefore share one crop and one atlas
        // placement.
        modelDataList.forEach { (model, elements) ->
            elements.forEach { element ->
                element.faces().forEach { (cubeFace, face) ->
                    val texKey = resolveTextureKeyFromModel(model, face.texture()) ?: return@forEach
                    // Same test as membership in mergeableTextureKeySet, expressed against the
                    // suffixed collected keys.
                    if (KeyUtils.appendPng(texKey) !in collectedTextures) return@forEach

                    val uv = face.uv() ?: defaultUVForFace(element, cubeFace)
                    usedCrops.add(CropKey(texKey,
                        min(uv.from().x(), uv.to().x()), min(uv.from().y(), uv.to().y()),
                        max(uv.from().x(), uv.to().x()), max(uv.from().y(), uv.to().y())
                    ))
                }
            }

            // Models without elements are drawn from their layers, so each mergeable layer needs
            // its whole texture as a crop. Only layers are considered here, not variables.
            if (elements.isEmpty()) {
                model.textures().layers().forEach { layer ->
                    val key = layer.key() ?: return@forEach
                    if (KeyUtils.appendPng(key) !in collectedTextures) return@forEach

                    usedCrops.add(CropKey(key, 0f, 0f, 1f, 1f))
                }
            }
        }
        // With no crops, the method ends before creating atlases, and no texture is removed.
        if (usedCrops.isEmpty()) return

        // === Phase 3: Build Crop Images ===
        val cropImages: MutableMap<CropKey, BufferedImage> = mutableMapOf()
        // Each UV rectangle becomes a pixel rectangle by rounding, then clamping so that the
        // rectangle is at least 1px and stays inside the source. For example, on a 16x16 texture,
        // u 0.25..0.75 gives px0=4 and px1=12, so the crop is 8 pixels wide.
        for (crop in usedCrops) {
            val source = decoded[KeyUtils.appendPng(crop.textureKey)] ?: continue
            val px0 = (crop.u0 * source.width).roundToInt().coerceIn(0, source.width - 1)
            val py0 = (crop.v0 * source.height).roundToInt().coerceIn(0, source.height - 1)
            val px1 = (crop.u1 * source.width).roundToInt().coerceIn(1, source.width)
            val py1 = (crop.v1 * source.height).roundToInt().coerceIn(1, source.height)
            val w = (px1 - px0).coerceAtLeast(1)
            val h = (py1 - py0).coerceAtLeast(1)

            // The subimage is drawn into a fresh ARGB image. getSubimage shares its raster with
            // the source, so this copy gives the crop its own pixels.
            val cropImage = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
            with(cropImage.createGraphics()) {
                drawImage(source.getSubimage(px0, py0, w, h), 0, 0, null)
                dispose()
            }
            cropImages[crop] = cropImage
        }

        // === Phase 4: Simple Shelf Packing ===
        // Sort crops by height (tallest first), then within each height group
        val sorted = cropImages.entries
            .groupBy { it.value.height }
            .entries
            .sortedByDescending { it.key }
            .flatMap { (_, crops) -> crops.sortedBy { it.key.textureKey.asString() } }

        // Packing cursor: the current atlas, the next free x on the current shelf, the top of the
        // current shelf, and the tallest crop placed on it so far.
        var currentAtlas = 0
        var nextX = 0
        var nextY = 0
        var shelfHeight = 0

        val placements = mutableMapOf<CropKey, CropPlacement>()
        for ((key, image) in sorted) {
            val w = image.width; val h = image.height

            // Move to next shelf if doesn't fit horizontally
            if (nextX + w > ATLAS_SIZE) {
                // A crop that would cross the right edge opens a new shelf below the tallest crop
                // of the current one. Example: two 300px-wide crops land at x=0 on shelf 0 and x=0
                // on the next shelf.
                nextY += shelfHeight
                nextX = 0
                shelfHeight = 0
            }
            // Move to next atlas if doesn't fit vertically
            if (nextY + h > ATLAS_SIZE) {
                // A crop that would cross the bottom edge starts a fresh atlas at its top-left
                // corner.
                currentAtlas++
                nextX = 0
                nextY = 0
                shelfHeight = 0
            }

            placements[key] = CropPlacement(nextX, nextY, w, h, currentAtlas)
            nextX += w
            shelfHeight = max(shelfHeight, h)
        }

        // Render atlases
        val atlasCount = (placements.values.maxOfOrNull { it.atlasIndex } ?: -1) + 1
        for (atlasIndex in 0 until atlasCount) {
            val atlasImage = BufferedImage(ATLAS_SIZE, ATLAS_SIZE, BufferedImage.TYPE_INT_ARGB)
            val g = atlasImage.createGraphics()
            for ((key, placement) in placements) {
                if (placement.atlasIndex != atlasIndex) continue
                g.drawImage(cropImages[key] ?: continue, placement.x, placement.y, null)
            }
            g.dispose()
            val atlasKey = Key.key("nexo", "atlases/atlas_$atlasIndex.png")
            resourcePack.texture(Texture.texture(atlasKey, Writable.bytes(atlasImage.toPngBytes())))
        }

        // Update each model to reference its atlas(es)
        for ((model, elements) in modelDataList) {
            // Rebuilds the crop keys exactly as in phase 2, so each lookup hits the same placement
            // and records which atlases this model needs.
            val neededAtlasIndices = mutableSetOf<Int>()

            for (element in elements) {
                for ((cubeFace, face)    in element.faces()) {
                    val texKey = resolveTextureKeyFromModel(model, face.texture()) ?: continue
                    if (texKey in mergeableTextureKeySet)
                    {
                        val uv = face.uv() ?: defaultUVForFace(element, cubeFace)
                        val cropKey = CropKey(texKey,
                            min(uv.from().x(), uv.to().x()), min(uv.from().y(), uv.to().y()),
                            max(uv.from().x(), uv.to().x()), max(uv.from().y(), uv.to().y())
                        )
                        placements[cropKey]?.let { neededAtlasIndices += it.atlasIndex }
                    }
                }
            }
            if (elements.isEmpty()) model.textures().layers().forEach { layer ->

                val texKey = layer.key() ?: return@forEach
                if (texKey !in mergeableTextureKeySet)
                {
                    return@forEach
                }

                val cropKey = CropKey(texKey, 0f, 0f, 1f, 1f)
                placements[cropKey]?.let { neededAtlasIndices += it.atlasIndex }
            }

            // Models that use no placed crop are left as they are.
            if (neededAtlasIndices.isEmpty()) continue

            // Layer i points at the i-th smallest needed atlas: needs {3, 1} give layer0 = atlas_1
            // and layer1 = atlas_3. Face rewrites below look up their layer index in this list.
            val layers = neededAtlasIndices.sorted().map { atlasIndex ->
                ModelTexture.ofKey(Key.key("nexo", "atlases/atlas_$atlasIndex"))
            }

            // Filter extra stuff
            val filteredVariables = model.textures().variables().filter { (_, variable) ->
                val texKey = variable.key() ?: return@filter true
                // Variables naming a merged texture are dropped, and references are kept. Any
                // other key survives if its texture is absent from this pack, or is either animated
                // or a paletted permutation output.
                if (texKey in mergeableTextureKeySet) false
                else resourcePack.texture(KeyUtils.appendPng(texKey)).let { tex ->
                    tex == null || tex.hasMetadata() || palettedPermutations.contains(tex.key())
                }
            }

            // The particle lookup prefers a whole-texture crop and otherwise takes the first
            // placement of any crop of that texture.
            val modelTextures = ModelTextures.of(
                layers,
                // particle
                remapParticle(model) { key ->
                    val placement = placements[CropKey(key, 0f, 0f, 1f, 1f)]
                        ?: placements.entries.firstOrNull { it.key.textureKey == key }?.value
                    placement?.let { Key.key("nexo", "atlases/atlas_${it.atlasIndex}") }
                },
                // variables
                filteredVariables
            )

            // Patch faces to use the new merged texture atlas
            val patchedElements = elements.map { element ->
                val patchedFaces = element.faces().mapValues { (cubeFace, face) ->
                    val peTexKey = resolveTextureKeyFromModel(model, face.texture())
                    // Faces whose texture is not mergeable keep their original texture and UV.
                    if (peTexKey == null || peTexKey !in mergeableTextureKeySet) return@mapValues face

                    val tex = resourcePack.texture(KeyUtils.appendPng(peTexKey))
                    // The original textures are still in the pack at this point, so animated and
                    // paletted textures can be detected and kept unmerged.
                    if (tex?.hasMetadata() == true || palettedPermutations.contains(tex?.key())) return@mapValues face

                    val uv = face.uv() ?: defaultUVForFace(element, cubeFace)
                    val fromX = uv.from().x(); val fromY = uv.from().y()
                    val toX = uv.to().x(); val toY = uv.to().y()
                    val plc = placements[CropKey(peTexKey, min(fromX, toX), min(fromY, toY),
                        max(fromX, toX), max(fromY, toY))
                    ] ?: return@mapValues face

                    // The crop fills its whole placement, so the new UV is simply the placement
                    // rectangle in atlas fractions. A 16x16 placement at x=32, y=0 gives u
                    // 0.0625..0.09375 and v 0..0.03125.
                    val newMinU = plc.x.toFloat() / ATLAS_SIZE; val newMinV = plc.y.toFloat() / ATLAS_SIZE
                    val newMaxU = (plc.x + plc.width).toFloat() / ATLAS_SIZE; val newMaxV = (plc.y + plc.height).toFloat() / ATLAS_SIZE

                    // Preserve flips
                    val newU0 = if(fromX <= toX) newMinU else newMaxU; val newV0 = if(fromY <= toY) newMinV else newMaxV
                    val newU1 = if(fromX <= toX) newMaxU else newMinU; val newV1 = if(fromY <= toY) newMaxV else newMinV

                    val atlasKey = Key.key("nexo", "atlases/atlas_${plc.atlasIndex}")
                    val atlasIdx = layers.indexOfFirst { it.key() == atlasKey }
                    // Builds the face from a copy of the original, so rotation, cullface and tint
                    // are kept while the UV and the "#layerN" reference change.
                    if (atlasIdx == -1) return@mapValues face

                    toBuilder(face).uv(TextureUV.uv(newU0, newV0, newU1, newV1))
                        .texture("#layer$atlasIdx").build()
                }
                element.toBuilder().faces(patchedFaces).build()
            }

            // Models with no elements get generated per-pixel elements from each merged layer's
            // whole decoded texture, placed through its whole-texture crop.
            val finalElements = if (patchedElements.isNotEmpty()) patchedElements
            else {
                val texLayers = model.textures().layers()
                val results = texLayers.mapNotNull { layer ->
                    val layerKey = layer.key() ?: return@mapNotNull null
                    if (layerKey !in mergeableTextureKeySet) return@mapNotNull null

                    val plc = placements[CropKey(layerKey, 0f, 0f, 1f, 1f)] ?: return@mapNotNull null
                    val cropImage = decoded[KeyUtils.appendPng(layerKey)] ?: return@mapNotNull null

                    val atlKey = Key.key("nexo", "atlases/atlas_${plc.atlasIndex}")
                    val atlIdx = layers.indexOfFirst { it.key() == atlKey }

                    if (atlIdx == -1) null
                    else Triple(atlIdx, cropImage, plc)
                }
                // If no layer could be mapped, the loop moves on without writing the model at all,
                // even though its atlases were rendered.
                if (results.isEmpty()) continue

                results.flatMap { (atlIdx, cropImage, plc) ->
                    generateLayerElements(atlIdx, cropImage).map { element ->
                        // Remap per-pixel UVs into the atlas placement
                        val remapped = element.faces().mapValues { (_, face) ->
                            val uv = face.uv() ?: return@mapValues face
                            // Generated UVs are fractions of the layer image, scaled by the
                            // placement size and offset by its position. A pixel at u 0.25..0.3125
                            // of a 16px texture placed at x=64 becomes (64+4)/512 to (64+5)/512.
                            val u0 = (plc.x + uv.from().x() * plc.width)  / ATLAS_SIZE
                            val v0 = (plc.y + uv.from().y() * plc.height) / ATLAS_SIZE
                            val u1 = (plc.x + uv.to().x()   * plc.width)  / ATLAS_SIZE
                            val v1 = (plc.y + uv.to().y()   * plc.height) / ATLAS_SIZE
                            toBuilder(face).uv(TextureUV.uv(u0, v0, u1, v1)).build()
                        }
                        element.toBuilder().faces(remapped).build()
                    }
                }
            }

            // The rebuilt model is written back to the pack under the model's own key.
            model.toBuilder().textures(modelTextures).elements(finalElements).build().addTo(resourcePack)
        }
        // Remove originals that were placed in an atlas
        placements.keys.map { KeyUtils.appendPng(it.textureKey) }.distinct().forEach { resourcePack.removeTexture(it) }
    }

    /**
     * Identity of a crop: texture key without suffix plus the ordered, normalized UV rectangle.
     * Data-class equality compares the floats exactly, so faces from different models share a
     * placement only when their rectangles match exactly.
     */
    data class CropKey(
        val textureKey: Key,
        val u0: Float, val v0: Float, val u1: Float, val v1: Float
    )

    /**
     * Pixel rectangle and atlas index where one crop was drawn.
     */
    private data class CropPlacement(val x: Int, val y: Int, val width: Int, val height: Int, val atlasIndex: Int)

    /**
     * Bounds of one quarter of an element, and flags saying whether it covers the lower half in X
     * and in Z.
     */
    private data class Quadrant(
        val qFrom: Vector3Float,
        val qTo: Vector3Float,
        val lowX: Boolean,
        val lowZ: Boolean
    )

    /**
     * Splits an [Element] into four quadrants based on X and Z.
     * Each quadrant handles its own UV sub-regions for all faces.
     */
    private fun splitElementIntoQuadrants(element: Element): List<Element> {
        val eFrom = element.from(); val eTo = element.to()
        val midX = (eFrom.x() + eTo.x()) / 2f
        val midZ = (eFrom.z() + eTo.z()) / 2f

        // Y is kept fixed; only X and Z are split.
        val quadrants = listOf(
            Quadrant(eFrom,                         Vector3Float(midX, eTo.y(), midZ), lowX = true,  lowZ = true ), // front-left
            Quadrant(Vector3Float(midX, eFrom.y(), eFrom.z()), Vector3Float(eTo.x(), eTo.y(), midZ), lowX = false, lowZ = true ), // front-right
            Quadrant(Vector3Float(eFrom.x(), eFrom.y(), midZ), Vector3Float(midX, eTo.y(), eTo.z()), lowX = true,  lowZ = false), // back-left
            Quadrant(Vector3Float(midX, eFrom.y(), midZ), eTo,                         lowX = false, lowZ = false), // back-right
        )

        return quadrants.map { (qFrom, qTo, lowX, lowZ) ->
            val newFaces = element.faces().mapValues { (cubeFace, face) ->
                val origUV = face.uv() ?: defaultUVForFace(element, cubeFace)
                val oU0 = origUV.from().x(); val oV0 = origUV.from().y()
                val oU1 = origUV.to().x(); val oV1 = origUV.to().y()
                // The midpoint is taken from the original endpoints, so a flipped UV stays flipped
                // within each half.
                val mU = (oU0 + oU1) / 2f
                val mV = (oV0 + oV1) / 2f

                // Map each cube face to its UV sub-region for this quadrant.
                // X maps to U for SOUTH/NORTH, Z maps to U for EAST/WEST, both for UP/DOWN.
                val newUV = when (cubeFace) {
                    // On a south face u follows +X, so the low-X quarter takes the first half of
                    // u. On a north face u runs against X, so the low-X quarter takes the second
                    // half. Example: with uv 0..1, the low-X quarter gets south u 0..0.5 and north
                    // u 0.5..1.
                    CubeFace.SOUTH    -> TextureUV.uv(if (lowX) oU0 else mU, oV0, if (lowX) mU else oU1, oV1)
                    CubeFace.NORTH    -> TextureUV.uv(if (lowX) mU else oU0, oV0, if (lowX) oU1 else mU, oV1)
                    // East and west faces split u by Z in the same mirrored way; their v range
                    // stays whole because Y is not split.
                    CubeFace.EAST     -> TextureUV.uv(if (lowZ) mU else oU0, oV0, if (lowZ) oU1 else mU, oV1)
                    CubeFace.WEST     -> TextureUV.uv(if (lowZ) oU0 else mU, oV0, if (lowZ) mU else oU1, oV1)
                    CubeFace.UP       -> TextureUV.uv(if (lowX) oU0 else mU, if (lowZ) oV0 else mV,
                                                      if (lowX) mU  else oU1, if (lowZ) mV  else oV1)
                    // Compared with UP, the down face reverses the Z-to-v mapping, so the low-Z
                    // quarter takes the second half of v.
                    CubeFace.DOWN     -> TextureUV.uv(if (lowX) oU0 else mU, if (lowZ) mV  else oV0,
                                                      if (lowX) mU  else oU1, if (lowZ) oV1 else mV)
                }
                toBuilder(face).uv(newUV).build()
            }
            element.toBuilder().from(qFrom).to(qTo).faces(newFaces).build()
        }
    }

    /**
     * Returns the default UV region (normalized to 0..1) for a given cube face, used when no explicit UV is provided.
     */
    private fun defaultUVForFace(element: Element, face: CubeFace) : TextureUV {
        // Derives the UV a face would get from the element bounds (0..16 model units) when no UV
        // is given, returned as 0..1 fractions. Example: an element from (2,0,2) to (14,8,14) gets
        // SOUTH u 0.125..0.875 and v 0.5..1.0.
        val from = element.from(); val to = element.to()
        return when (face) {
            CubeFace.NORTH -> TextureUV.uv((16f - to.x()) / 16f, (16f - to.y()) / 16f,
                                           (16f - from.x()) / 16f, (16f - from.y()) / 16f)
            CubeFace.SOUTH -> TextureUV.uv(from.x() / 16f, (16f - to.y()) / 16f,
                                           to.x()   / 16f, (16f - from.y()) / 16f)
            CubeFace.WEST  -> TextureUV.uv(from.z() / 16f, (16f - to.y()) / 16f,
                                           to.z()   / 16f, (16f - from.y()) / 16f)
            CubeFace.EAST  -> TextureUV.uv((16f - to.z()) / 16f, (16f - to.y()) / 16f,
                                           (16f - from.z()) / 16f, (16f - from.y()) / 16f)
            CubeFace.UP    -> TextureUV.uv(from.x() / 16f, from.z() / 16f, to.x() / 16f, to.z() / 16f)
            CubeFace.DOWN  -> TextureUV.uv(from.x() / 16f, (16f - to.z()) / 16f,
                                           to.x()   / 16f, (16f - from.z()) / 16f)
        }
    }

    // Texture Collection & Filtering
    private fun collectMergeableTextures(): Map<Key, ByteArray> = resourcePack.models()
        .map { model -> flatten(model.textures()).map { KeyUtils.appendPng(it) } }
        .flatMap { textureKeys -> textureKeys.mapNotNull { resourcePack.texture(it) }.distinctBy { it.key() } }
        .filterNot { texture -> texture.hasMetadata() || palettedPermutations.contains(KeyUtils.appendPng(texture.key())) }
        .associate { texture -> texture.key() to texture.data().toByteArray() }

    /**
     * Computed on first use: for every paletted-permutation source in the blocks atlas, and every
     * base texture found in this pack or the vanilla pack, it lists the generated texture keys,
     * formed as base name + separator + permutation + ".png". It is empty when the pack has no
     * blocks atlas; a base texture found in neither pack contributes nothing.
     */
    private val palettedPermutations by lazy {
        resourcePack.atlas(Atlas.BLOCKS)?.sources()
            ?.filterIsInstance<PalettedPermutationsAtlasSource>()?.flatMap { paletted ->
                paletted.textures().map(KeyUtils::appendPng).flatMap { palette ->
                    val texture = resourcePack.texture(palette) ?: VanillaResourcePack.resourcePack.texture(palette) ?: return@flatMap emptyList()
                    paletted.permutations().keys.map { permutation ->
                        KeyUtils.appendSuffix(KeyUtils.removeSuffix(texture.key(), ".png"), paletted.separator() + permutation + ".png")
                    }
                }
            } ?: emptyList()
    }

    // Grid Layout Calculation
    private fun assignTexturesToGrid(): List<TextureAssignment> {
        // First-fit placement: each texture takes the first atlas, in creation order, that has a
        // free rectangle for it. Within an atlas, cells are scanned row by row from the top-left.
        // Textures that fail to decode are skipped.
        val textures = collectMergeableTextures()
        val atlasOccupancy = mutableListOf<Array<BooleanArray>>()
        val assignments = mutableListOf<TextureAssignment>()

        // Place textures into atlases using a grid-based bin-packing approach
        textures.forEach { (key, data) ->
            val image = data.readImage() ?: return@forEach
            // Cell counts round up and never drop below 1: a 32x48 image takes 2x3 cells, and an
            // 8x8 one takes a single cell.
            val gridCellsWide = ((image.width + CELL_SIZE - 1) / CELL_SIZE).coerceAtLeast(1)
            val gridCellsHigh = ((image.height + CELL_SIZE - 1) / CELL_SIZE).coerceAtLeast(1)

            // Try placing in existing atlases
            var placed = false
            // One set is filled per texture and stored in at most one assignment, since the loop
            // breaks after the first placement.
            val positions = mutableSetOf<GridPosition>()
            for ((atlasIndex, occupancy) in atlasOccupancy.withIndex()) {
                val placement = findPlacement(occupancy, gridCellsWide, gridCellsHigh) ?: continue
                val (row, col) = placement

                // Mark as occupied
                for (r in row until row + gridCellsHigh) for (c in col until col + gridCellsWide) {
                    occupancy[r][c] = true
                    positions.add(GridPosition(r, c))
                }

                assignments.add(TextureAssignment(key, positions, image.width, image.height, atlasIndex, image))
                placed = true
                break
            }

            // If not placed, create a new atlas
            if (!placed) {
                // A fresh atlas is added before the size check. A texture wider or taller than 32
                // cells therefore gets no assignment and stays in the pack unmerged.
                val newOccupancy = Array(GRID_SIZE) { BooleanArray(GRID_SIZE) }
                atlasOccupancy.add(newOccupancy)
                val newAtlasIndex = atlasOccupancy.size - 1

                // Only place if texture fits within atlas size
                if (gridCellsWide <= GRID_SIZE && gridCellsHigh <= GRID_SIZE) {
                    for (r in 0..<gridCellsHigh) for (c in 0..<gridCellsWide) {
                        newOccupancy[r][c] = true
                        positions.add(GridPosition(r, c))
                    }

                    assignments.add(TextureAssignment(key, positions, image.width, image.height, newAtlasIndex, image))
                }
            }
        }

        return assignments
    }

    /**
     * The loop ranges stop the rectangle at the grid edge: a texture 2 cells wide is tried only at
     * columns 0..30. A texture wider than 32 cells gives an empty range and a null result.
     */
    private fun findPlacement(occupancy: Array<BooleanArray>, width: Int, height: Int): Pair<Int, Int>? {
        for (row in 0..GRID_SIZE - height)
            for (col in 0..GRID_SIZE - width)
                if (canPlaceTexture(occupancy, row, col, width, height)) return row to col

        return null
    }

    /**
     * Returns false at the first cell that is out of range or already taken.
     */
    private fun canPlaceTexture(occupancy: Array<BooleanArray>, row: Int, col: Int, width: Int, height: Int): Boolean {
        for (r in row..<row + height)
            for (c in col..<col + width) {
                if (r >= GRID_SIZE || c >= GRID_SIZE || occupancy[r][c]) return false
            }

        return true
    }

    // Atlas Creation & UV Application
    private fun createAtlases(assignments: List<TextureAssignment>): Map<Int, BufferedImage> {
        // One 512x512 image per atlas index that holds assignments. The linked map keeps the order
        // in which the groups appear, so atlas textures are added in that order.
        val atlasGroups = assignments.groupBy { it.atlasIndex }
        val result: MutableMap<Int, BufferedImage> = Object2ObjectLinkedOpenHashMap(mapCapacity(atlasGroups.size).coerceAtLeast(16))
        atlasGroups.forEach { (atlasIndex, atlasAssignments) ->
            val atlasImage = BufferedImage(ATLAS_SIZE, ATLAS_SIZE, BufferedImage.TYPE_INT_ARGB)
            val graphics = atlasImage.createGraphics()

            // Draw all textures belonging to this atlas
            atlasAssignments.forEach { assignment ->
                val image = assignment.image

                // Get the top-left positioning from assignment positions
                val firstPosition = assignment.positions.minByOrNull { it.row * GRID_SIZE + it.col }!!
                val x = firstPosition.col * CELL_SIZE
                val y = firstPosition.row * CELL_SIZE

                // Images are drawn at their own pixel size from their top-left cell; any part of
                // the covered cells that the image leaves empty stays transparent.
                graphics.drawImage(image, x, y, null)
            }

            graphics.dispose()
            result[atlasIndex] = atlasImage
        }
        return result
    }

    // Particle Handling Helpers
    private fun remapParticle(
        model: Model,
        atlasKey: (Key) -> Key?
    ): ModelTexture? {
        // Works out the particle texture for a rewritten model, using atlasKey to map a texture
        // key to its atlas. A direct key that maps to an atlas, or that points at a normal
        // texture, yields null; it is kept only if its texture is animated or a
        // paletted-permutation output. A reference that resolves to a merged texture becomes that
        // atlas; anything else keeps the original particle.
        val particle = model.textures().particle() ?: return null

        particle.key()?.let { particleKey ->
            if (atlasKey(particleKey) != null) return null
            val texture = resourcePack.texture(KeyUtils.appendPng(particleKey)) ?: return null
            return if (texture.hasMetadata() || palettedPermutations.contains(texture.key())) particle else null
        }

        particle.reference()?.let { reference ->
            resolveTextureKeyFromModel(model, reference)?.let {
                val newKey = atlasKey(it) ?: return@remapParticle particle
                return ModelTexture.ofKey(newKey) ?: particle
            }
        }

        return particle
    }

    /**
     * Turns a face texture reference such as "#side" into a texture key. "#layerN" with an index
     * in range reads the model's own layer, and "#particle" reads the model's own particle. Other
     * names are looked up as variables: a key ends the search and a reference continues it under
     * the new name. A model without the name moves the search to its parent, loaded from this pack
     * or else the vanilla pack.
     */
    private fun resolveTextureKeyFromModel(model: Model, textureRef: String): Key? {
        val varName = textureRef.removePrefix("#")
        // Handle direct layer references like "#layer0"
        if (varName.startsWith("layer")) {
            // A layer index out of range, or one that does not parse, falls through to an ordinary
            // variable lookup under the same name.
            val layerIndex = varName.removePrefix("layer").toIntOrNull()
            if (layerIndex != null && layerIndex in model.textures().layers().indices)
                return model.textures().layers()[layerIndex].key()
        }
        if (varName == "particle") {
            return model.textures().particle()?.key()
        }

        var currentModel: Model? = model
        var currentVar = varName
        val visited = mutableSetOf<String>()

        // Resolve through both model textures section AND parent models
        while (currentModel != null && currentVar !in visited) {
            // Each variable name is recorded, and the loop ends once a name repeats, so reference
            // cycles cannot loop forever.
            visited += currentVar
            // Check if current model defines this variable
            val variable = currentModel.textures().variables()[currentVar]
            if (variable != null) {
                // If we found a direct key, we're done
                variable.key()?.let { return it }

                // If it's a reference, continue searching with the new var
                currentVar = variable.reference() ?: return null
                continue
            }
            // Variable not found in current model, check parent
            val parentKey = currentModel.parent() ?: return null

            // Load parent model
            currentModel = resourcePack.model(parentKey) ?: VanillaResourcePack.resourcePack.model(parentKey)
        }

        return null
    }

    /**
     * Returns the elements a model renders: its own if it has any, otherwise those of the nearest
     * ancestor with elements. Each inherited face's texture reference is rewritten against the
     * child model's variables.
     */
    private fun collectElements(model: Model): List<Element> {
        // Return this model's elements if present
        if(model.elements().isNotEmpty())
            return model.elements()

        val textures = model.textures()

        // Models referencing paletted permutation textures don't inherit parent elements
        val hasPlaceholderTex = flatten(textures).any { palettedPermutations.contains(KeyUtils.appendPng(it)) }
        // Here the model's own element list is known to be empty, so the result is empty and such
        // models go through the layer-based paths.
        if(hasPlaceholderTex)
            return model.elements()

        // Fallback to elements from nearest parent that defines them
        return model.parent()
            ?.let { resourcePack.model(it) ?: VanillaResourcePack.resourcePack.model(it) }
            ?.let(::collectElements)?.map { elem ->
                val resolvedFaces = elem.faces().mapValues { (_, face) ->
                    var texture = face.texture()
                    // Resolve chained TextureVariable references (e.g. "#2" -> "#4" -> nexo:collar)
                    if (texture.startsWith("#")) {
                        var currentModel: Model? = model
                        var resolvingKey: String? = texture.removePrefix("#")
                        val visited = mutableSetOf<String>()
                        // Follows the reference chain through this model's variables. It stops
                        // with the name of the first variable holding a concrete, non-paletted
                        // key, so a later resolveTextureKeyFromModel on this model finds it
                        // directly.
                        while (resolvingKey != null && resolvingKey !in visited) {
                            visited += resolvingKey
                            val variable = currentModel?.textures()?.variables()?.get(resolvingKey)
                            if (variable == null) {
                                currentModel = currentModel?.parent()?.let { modelOrVanilla(resourcePack, it) }
                                continue
                            }

                            val key = variable.key()
                            // Concrete texture found
                            if (key != null && KeyUtils.appendPng(key) !in palettedPermutations)
                            { texture = resolvingKey; break }

                            // A variable with no key and no reference, or a paletted key with no
                            // onward reference, ends the walk on the last reference reached.
                            val reference = variable.reference() ?: break
                            resolvingKey = reference
                            texture = "#$reference"
                        }
                    }

                    // The rebuilt face keeps every other property and changes only its texture
                    // reference.
                    toBuilder(face).texture(texture).build()
                }

                elem.toBuilder().faces(resolvedFaces).build()
            } ?: emptyList()
    }

    // Model Reference Updates
    private fun updateModelTextureReferences(assignments: List<TextureAssignment>) {
        // Keys are stripped of .png so they match model texture references.
        val assignmentMap = assignments.associateBy { KeyUtils.removeSuffix(it.key, ".png") }

        // Iterates over a copy of the model list, because rebuilt models are written back into the
        // pack inside this loop.
        resourcePack.models().toList().forEach { model ->
            // Collect ALL merged layers from texture section
            val mergedLayers = flatten(model.textures())
                .mapNotNull { textureKey -> assignmentMap[textureKey]?.let {
                    Key.key("nexo", "atlases/atlas_${it.atlasIndex}")
                } }
                .map { ModelTexture.ofKey(it) }
                .distinct()
            // Atlas layers follow the order of flatten's keys, with duplicates removed; models
            // that use no merged texture are skipped.
            if (mergedLayers.isEmpty()) return@forEach

            // Filter out intermediate-only variables
            val filteredVariables = model.textures().variables().filter { (_, variable) ->
                val texKey = variable.key()
                if (texKey == null) true // Keep variables that are references (they might point to merged textures)
                else if (texKey in assignmentMap) { // If it points to a merged texture, check if it has metadata
                    val texture = resourcePack.texture(KeyUtils.appendPng(texKey))
                    // A variable naming a merged texture is kept only if that texture is animated
                    // or a paletted output; otherwise the rewritten faces make it unneeded.
                    texture != null && (texture.hasMetadata() || palettedPermutations.contains(KeyUtils.appendPng(texture.key())))
                } else true // Keep all other variables
            }

            // Update particle remapping using assignment lookup
            val keepParticle = remapParticle(model) { particleKey ->
                val assignment = assignmentMap[particleKey] ?: return@remapParticle null
                Key.key("nexo", "atlases/atlas_${assignment.atlasIndex}")
            }

            val newTextures = ModelTextures.of(mergedLayers, keepParticle, filteredVariables)

            val elements = collectElements(model)

            val updatedElements = elements.map { element ->
                val faces = element.faces().mapValues { (_, face) ->
                    val textureKey = resolveTextureKeyFromModel(model, face.texture()) ?: return@mapValues face
                    val texture = resourcePack.texture(KeyUtils.appendPng(textureKey))
                    // Animated or paletted textures keep their original face.
                    if(texture?.hasMetadata() == true || palettedPermutations.contains(texture?.key())) return@mapValues face

                    val assignment = assignmentMap[textureKey] ?: return@mapValues face

                    // Find which layer index this texture was merged into
                    val layerKey = Key.key("nexo", "atlases/atlas_${assignment.atlasIndex}")
                    val layerIndex = mergedLayers.indexOfFirst { it.key() == layerKey }
                    if (layerIndex == -1) return@mapValues face

                    // Calculate new UV coordinates
                    val newUV = assignment.calculateUVs(face.uv())
                    toBuilder(face).uv(newUV).texture("#layer$layerIndex").build()
                }

                element.toBuilder().faces(faces).build()
            }

            // if nothing matched (e.g. block model with no explicit elements) synthesise from layers
            val finalElements = updatedElements.takeIf { it.isNotEmpty() } ?: model.textures().layers().mapNotNull { texLayer ->
                val layerKey: Key = texLayer.key() ?: return@mapNotNull null
                val assignment = assignmentMap[layerKey] ?: return@mapNotNull null
                val atlasKey = Key.key("nexo", "atlases/atlas_${assignment.atlasIndex}")
                val idx = mergedLayers.indexOfFirst { it.key() == atlasKey }

                if(idx == -1) null else idx to assignment
            }.flatMap { (layerIdx, assignment) ->
                generateLayerElements(layerIdx, assignment.image).map { element ->
                    // Patch each face's UV to point to the correct atlas sub-region
                    val faces = element.faces().mapValues { (_, face) ->
                        val oldUV = face.uv() ?: return@mapValues face
                        toBuilder(face).uv(assignment.calculateUVs(oldUV)).build()
                    }

                    element.toBuilder().faces(faces).build()
                }
            }.takeIf(List<Element>::isNotEmpty) ?: return@forEach

            // The rebuilt model replaces the original one in the pack, under the same key.
            model.toBuilder().textures(newTextures).elements(finalElements).build().addTo(resourcePack)
        }
    }

    // Helper: Flatten texture layers
    private fun flatten(modelTextures: ModelTextures) = listOfNotNull(
        *modelTextures.layers().mapNotNull { it.key() }.toTypedArray<Key>(),
        *modelTextures.variables().values.mapNotNull { it.key() }.toTypedArray<Key>(),
        modelTextures.particle()?.key()
    ).distinct()

    // Helper: Copy an ElementFace into a builder
    private fun toBuilder(face: ElementFace): ElementFace.Builder = ElementFace.face()
        .uv(face.uv()).texture(face.texture()).rotation(face.rotation())
        .cullFace(face.cullFace()).tintIndex(face.tintIndex())
}
