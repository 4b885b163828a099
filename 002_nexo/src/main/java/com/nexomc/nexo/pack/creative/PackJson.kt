/*
 * Converts a resource pack's JSON documents (pack.mcmeta formats, models, atlases, fonts, items,
 * block states, equipment) to and from the creative types through stateless, paired functions.
 * Each reader takes a Key and a parsed JsonObject and builds the matching object, filling absent
 * members with fixed defaults; each same-named writer takes that object and returns a fresh
 * JsonObject. The writers mostly omit values equal to the readers' defaults, so a written document
 * read back yields the same values. Nested structures such as model elements, atlas sources and
 * item models are handled by private helpers, and item models recurse into themselves.
 */
package com.nexomc.nexo.pack.creative

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import net.kyori.adventure.key.Key
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.AtlasSource
import team.unnamed.creative.atlas.DirectoryAtlasSource
import team.unnamed.creative.atlas.PalettedPermutationsAtlasSource
import team.unnamed.creative.atlas.SingleAtlasSource
import team.unnamed.creative.atlas.UnstitchAtlasSource
import team.unnamed.creative.base.Axis3D
import team.unnamed.creative.base.CubeFace
import team.unnamed.creative.base.Vector2Float
import team.unnamed.creative.base.Vector3Float
import team.unnamed.creative.blockstate.BlockState
import team.unnamed.creative.blockstate.Condition
import team.unnamed.creative.blockstate.MultiVariant
import team.unnamed.creative.blockstate.Selector
import team.unnamed.creative.blockstate.Variant
import team.unnamed.creative.equipment.Equipment
import team.unnamed.creative.equipment.EquipmentLayer
import team.unnamed.creative.equipment.EquipmentLayerType
import team.unnamed.creative.font.BitMapFontProvider
import team.unnamed.creative.font.Font
import team.unnamed.creative.font.FontProvider
import team.unnamed.creative.font.SpaceFontProvider
import team.unnamed.creative.item.*
import team.unnamed.creative.item.property.*
import team.unnamed.creative.metadata.pack.FormatVersion
import team.unnamed.creative.metadata.pack.PackFormat
import team.unnamed.creative.model.*
import team.unnamed.creative.texture.TextureUV

/** The JSON files of a pack, read into and written from the creative types; shared by [NexoPackReader] and [NexoPackWriter]. */
internal object PackJson {
    /**
     * Parses a JSON string member as a namespaced key; a non-string element fails in asString
     * before any key is built.
     */
    private fun key(element: JsonElement): Key = Key.key(element.asString)
    /**
     * Treats a JSON null exactly like a missing member and returns null, which lets callers chain
     * optional fields with ?.let.
     */
    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
    /**
     * The default applies only when the member is absent, unlike str, which also maps an explicit
     * JSON null to null.
     */
    private fun JsonObject.float(name: String, default: Float) = get(name)?.asFloat ?: default
    private fun JsonObject.bool(name: String, default: Boolean) = get(name)?.asBoolean ?: default
    private fun JsonObject.int(name: String, default: Int) = get(name)?.asInt ?: default
    /**
     * Reads every element of a JSON array as a float, in array order.
     */
    private fun floats(element: JsonElement) = element.asJsonArray.map { it.asFloat }
    /**
     * Uses only the first three numbers: extra entries are ignored, and fewer than three throw an
     * index error.
     */
    private fun vector3(element: JsonElement) = floats(element).let { Vector3Float(it[0], it[1], it[2]) }
    /**
     * Each number becomes its own JsonPrimitive, in list order.
     */
    private fun array(values: List<Number>) = JsonArray().apply { values.forEach(::add) }
    private fun vector3(vector: Vector3Float) = array(listOf(vector.x(), vector.y(), vector.z()))

    // pack.mcmeta formats: pack_format / supported_formats / min_format + max_format
    fun formats(json: JsonObject, single: String?): PackFormat? {
        // An array is [major, minor], with minor 0 when only one entry is given; a bare number is
        // the major version alone, so [69, 1] gives 69.1 and 42 gives major 42.
        fun version(element: JsonElement) = if (element.isJsonArray) element.asJsonArray.let { FormatVersion.formatVersion(it[0].asInt, if (it.size() > 1) it[1].asInt else 0) } else FormatVersion.formatVersion(element.asInt)
        // min_format wins over every other form; without max_format the range collapses to the
        // single version given by min_format.
        json.get("min_format")?.let { min -> return PackFormat.format(version(min), version(json.get("max_format") ?: min)) }
        // When single names a member, the range is read from supported_formats; otherwise it is
        // read from formats.
        json.get(if (single != null) "supported_formats" else "formats")?.let { range ->
            return when {
                // An array is read as [min, max], for example [34, 46]; any further entries are
                // ignored.
                range.isJsonArray -> PackFormat.format(FormatVersion.formatVersion(range.asJsonArray[0].asInt), FormatVersion.formatVersion(range.asJsonArray[1].asInt))
                // The object form uses min_inclusive and max_inclusive, each defaulting to 0 when
                // absent.
                range.isJsonObject -> range.asJsonObject.let { PackFormat.format(FormatVersion.formatVersion(it.int("min_inclusive", 0)), FormatVersion.formatVersion(it.int("max_inclusive", 0))) }
                else -> PackFormat.format(range.asInt)
            }
        }
        // Last fallback is the member named by single (a plain number); the result is null when
        // single is null or that member is missing.
        return single?.let { json.get(it) }?.let { PackFormat.format(it.asInt) }
    }

    /**
     * Writes every representation at once: pack_format only when single, then a range of majors,
     * then min_format and max_format. For min 34.0 and max 69.1 this gives pack_format 34,
     * supported_formats [34, 69], min_format 34 and max_format [69, 1]. Reading back hits
     * min_format first, so minors survive.
     */
    fun formats(json: JsonObject, formats: PackFormat, single: Boolean) {
        // A minor of 0 collapses to a bare number, matching the reader's single-number form.
        fun version(v: FormatVersion): JsonElement = if (v.minor() == 0) JsonPrimitive(v.major()) else array(listOf(v.major(), v.minor()))
        if (single) json.addProperty("pack_format", formats.min().major())
        json.add(if (single) "supported_formats" else "formats", array(listOf(formats.min().major(), formats.max().major())))
        json.add("min_format", version(formats.min()))
        json.add("max_format", version(formats.max()))
    }

    /**
     * Absent members take the defaults ambient occlusion true, empty textures, no elements and no
     * overrides. Display names match transform types case-insensitively, and unknown names are
     * silently dropped. A gui_light value is uppercased into the enum, and valueOf throws on an
     * unknown name.
     */
    fun model(key: Key, json: JsonObject): Model = Model.model().key(key)
        .parent(json.str("parent")?.let(Key::key))
        .ambientOcclusion(json.bool("ambientocclusion", true))
        .textures(json.getAsJsonObject("textures")?.let(::modelTextures) ?: ModelTextures.EMPTY)
        .elements(json.getAsJsonArray("elements")?.map { element(it.asJsonObject) } ?: listOf())
        .overrides(json.getAsJsonArray("overrides")?.map { override(it.asJsonObject) } ?: listOf())
        .display(json.getAsJsonObject("display")?.entrySet()?.mapNotNull { (name, value) ->
            ItemTransform.Type.values().find { it.name == name.uppercase() }?.let { it to itemTransform(value.asJsonObject) }
        }?.toMap() ?: mapOf())
        .guiLight(json.str("gui_light")?.let { Model.GuiLight.valueOf(it.uppercase()) })
        .build()

    /**
     * Missing rotation and translation default to zero, and a missing scale defaults to one.
     */
    private fun itemTransform(json: JsonObject) = ItemTransform.transform(json.get("rotation")?.let(::vector3) ?: Vector3Float.ZERO,
        json.get("translation")?.let(::vector3) ?: Vector3Float.ZERO, json.get("scale")?.let(::vector3) ?: Vector3Float.ONE)
    /**
     * A leading "#" makes a reference to another texture variable stored without the "#", so
     * "#all" becomes a reference to "all"; any other value is parsed as a key.
     */
    private fun modelTexture(value: String) = if (value.startsWith("#")) ModelTexture.ofReference(value.substring(1)) else ModelTexture.ofKey(Key.key(value))
    private fun modelTextures(json: JsonObject): ModelTextures {
        val builder = ModelTextures.builder()
        // Only layerN keys count as layers, sorted numerically so that layer10 follows layer2.
        // Gaps collapse: layer0 and layer2 become list positions 0 and 1.
        val layers = json.keySet().filter { it.matches(Regex("layer\\d+")) }.sortedBy { it.removePrefix("layer").toInt() }
        builder.layers(layers.map { modelTexture(json.str(it)!!) })
        json.str("particle")?.let { builder.particle(modelTexture(it)) }
        // Every key other than particle and the layers becomes a named variable.
        json.keySet().filter { it != "particle" && it !in layers }.forEach { builder.addVariable(it, modelTexture(json.str(it)!!)) }
        return builder.build()
    }

    /**
     * from and to are required and are read as three-float vectors.
     */
    private fun element(json: JsonObject): Element = Element.element()
        .from(vector3(json.get("from"))).to(vector3(json.get("to")))
        .rotation(json.getAsJsonObject("rotation")?.let {
            // The origin and axis are required; the angle defaults to 0 and rescale to false.
            ElementRotation(vector3(it.get("origin")), Axis3D.valueOf(it.str("axis")!!.uppercase()), it.float("angle", 0f), it.bool("rescale", false))
        })
        .shade(json.bool("shade", true))
        .faces(json.getAsJsonObject("faces")?.entrySet()?.associate { (name, value) ->
            val face = value.asJsonObject
            // The JSON uv is in 0–16 pixel units and is divided by 16, so [0, 0, 16, 8] becomes 0,
            // 0, 1, 0.5. A missing uv stays null, the texture defaults to "", rotation to 0 and
            // tintindex to -1.
            CubeFace.valueOf(name.uppercase()) to ElementFace.face(
                face.get("uv")?.let(::floats)?.let { TextureUV.uv(it[0] / 16, it[1] / 16, it[2] / 16, it[3] / 16) },
                face.str("texture") ?: "", face.str("cullface")?.let { CubeFace.valueOf(it.uppercase()) },
                face.int("rotation", 0), face.int("tintindex", -1),
            )
        } ?: mapOf())
        .build()

    /**
     * Whole-valued predicate numbers are stored as Int and others as Float, so 1.0 becomes 1 and
     * 0.5 stays 0.5.
     */
    private fun override(json: JsonObject) = ItemOverride.of(key(json.get("model")),
        json.getAsJsonObject("predicate")?.entrySet()?.map { (name, value) ->
            ItemPredicate(name, value.asNumber.let { n -> if (n.toDouble() % 1.0 == 0.0) n.toInt() else n.toFloat() })
        } ?: listOf())

    /**
     * Each optional member is written only when it differs from the reader's default:
     * ambientocclusion only when false, and gui_light, display, textures, elements and overrides
     * only when present.
     */
    fun model(model: Model) = JsonObject().apply {
        model.parent()?.let { addProperty("parent", it.asString()) }
        if (!model.ambientOcclusion()) addProperty("ambientocclusion", false)
        model.guiLight()?.let { addProperty("gui_light", it.name.lowercase()) }
        if (model.display().isNotEmpty()) add("display", JsonObject().apply {
            model.display().forEach { (type, t) ->
                add(type.name.lowercase(), JsonObject().apply {
                    // All three vectors are written even when they hold the reader's defaults.
                    add("rotation", vector3(t.rotation())); add("translation", vector3(t.translation())); add("scale", vector3(t.scale()))
                })
            }
        })
        val textures = model.textures()
        // A textures object is emitted only when the model has at least one layer, a particle or a
        // variable.
        if (textures != ModelTextures.EMPTY && (textures.layers().isNotEmpty() || textures.particle() != null || textures.variables().isNotEmpty())) add("textures", JsonObject().apply {
            // Layers are named by list index, so gapped names read earlier come back renumbered
            // from layer0.
            textures.layers().forEachIndexed { i, t -> addProperty("layer$i", modelTexture(t)) }
            textures.particle()?.let { addProperty("particle", modelTexture(it)) }
            textures.variables().forEach { (name, t) -> addProperty(name, modelTexture(t)) }
        })
        if (model.elements().isNotEmpty()) add("elements", JsonArray().apply { model.elements().forEach { add(element(it)) } })
        if (model.overrides().isNotEmpty()) add("overrides", JsonArray().apply {
            model.overrides().forEach { override ->
                add(JsonObject().apply {
                    // Predicate values go out as numbers, matching the Int or Float the reader
                    // stored.
                    add("predicate", JsonObject().apply { override.predicate().forEach { addProperty(it.name(), it.value() as Number) } })
                    addProperty("model", override.model().asString())
                })
            }
        })
    }

    /**
     * Inverse of the string reader: references regain their "#", and anything else is written as
     * its key.
     */
    private fun modelTexture(texture: ModelTexture) = texture.reference()?.let { "#$it" } ?: texture.key()!!.asString()
    private fun element(element: Element) = JsonObject().apply {
        add("from", vector3(element.from()))
        add("to", vector3(element.to()))
        element.rotation()?.let { rotation ->
            add("rotation", JsonObject().apply {
                add("origin", vector3(rotation.origin()))
                addProperty("axis", rotation.axis().name.lowercase())
                // The angle is always written, but rescale only when true.
                addProperty("angle", rotation.angle())
                if (rotation.rescale()) addProperty("rescale", true)
            })
        }
        // shade is written only when false, its reader default being true.
        if (!element.shade()) addProperty("shade", false)
        // faces is always written, even as an empty object.
        add("faces", JsonObject().apply {
            element.faces().forEach { (side, face) ->
                add(side.name.lowercase(), JsonObject().apply {
                    // Multiplies the 0–1 uv back by 16 into pixel units, reversing the reader's
                    // division.
                    face.uv()?.let { add("uv", array(listOf(it.from().x() * 16, it.from().y() * 16, it.to().x() * 16, it.to().y() * 16))) }
                    addProperty("texture", face.texture())
                    face.cullFace()?.let { addProperty("cullface", it.name.lowercase()) }
                    // rotation 0 and tintindex -1 are omitted because they are the reader's
                    // defaults.
                    if (face.rotation() != 0) addProperty("rotation", face.rotation())
                    if (face.tintIndex() != -1) addProperty("tintindex", face.tintIndex())
                })
            }
        })
    }

    /**
     * The sources array is required; each entry is dispatched on its type.
     */
    fun atlas(key: Key, json: JsonObject) = Atlas.atlas(key, json.getAsJsonArray("sources").map { source(it.asJsonObject) })
    /**
     * The type is accepted with or without the "minecraft:" prefix, and an unknown type throws via
     * error().
     */
    private fun source(json: JsonObject): AtlasSource = when (json.str("type")!!.removePrefix("minecraft:")) {
        "single" -> SingleAtlasSource(key(json.get("resource")), json.str("sprite")?.let(Key::key))
        "directory" -> AtlasSource.directory(json.str("source")!!, json.str("prefix")!!)
        "paletted_permutations" -> AtlasSource.palettedPermutations(json.getAsJsonArray("textures").map(::key), key(json.get("palette_key")),
            json.getAsJsonObject("permutations").entrySet().associate { it.key to key(it.value) }, json.str("separator") ?: "_")
        "unstitch" -> AtlasSource.unstitch(key(json.get("resource")), json.getAsJsonArray("regions").map { it.asJsonObject }.map {
            // Region position and size default to 0 when absent, and the divisors default to 1.
            UnstitchAtlasSource.Region.region(key(it.get("sprite")), Vector2Float(it.float("x", 0f), it.float("y", 0f)), Vector2Float(it.float("width", 0f), it.float("height", 0f)))
        }, Vector2Float(json.float("divisor_x", 1f), json.float("divisor_y", 1f)))
        else -> error("Unsupported atlas source ${json.str("type")}")
    }

    /**
     * Writes only the sources array, each source encoded by the private source writer.
     */
    fun atlas(atlas: Atlas) = JsonObject().apply {
        add("sources", JsonArray().apply { atlas.sources().forEach { add(source(it)) } })
    }

    /**
     * Writes unprefixed type names, which the reader accepts just as it does prefixed ones.
     */
    private fun source(source: AtlasSource) = JsonObject().apply {
        when (source) {
            is SingleAtlasSource -> {
                addProperty("type", "single"); addProperty("resource", source.resource().asString())
                source.sprite()?.let { addProperty("sprite", it.asString()) }
            }
            is DirectoryAtlasSource -> { addProperty("type", "directory"); addProperty("source", source.source()); addProperty("prefix", source.prefix()) }
            is PalettedPermutationsAtlasSource -> {
                addProperty("type", "paletted_permutations")
                add("textures", JsonArray().apply { source.textures().forEach { add(it.asString()) } })
                addProperty("palette_key", source.paletteKey().asString())
                add("permutations", JsonObject().apply { source.permutations().forEach { (name, key) -> addProperty(name, key.asString()) } })
                // The separator is omitted when it equals "_", the reader's default.
                if (source.separator() != "_") addProperty("separator", source.separator())
            }
            is UnstitchAtlasSource -> {
                addProperty("type", "unstitch"); addProperty("resource", source.resource().asString())
                // Both divisors are always written, even when they hold the reader's default of 1.
                addProperty("divisor_x", source.divisor().x()); addProperty("divisor_y", source.divisor().y())
                add("regions", JsonArray().apply {
                    source.regions().forEach { region ->
                        add(JsonObject().apply {
                            addProperty("sprite", region.sprite().asString())
                            addProperty("x", region.position().x()); addProperty("y", region.position().y())
                            addProperty("width", region.dimensions().x()); addProperty("height", region.dimensions().y())
                        })
                    }
                })
            }
        }
    }

    /**
     * Only bitmap and space providers are read: bitmap height defaults to 8 and ascent to 0, and
     * space maps each character to an integer advance. Any other type throws.
     */
    fun font(key: Key, json: JsonObject) = Font.font(key, json.getAsJsonArray("providers").map { it.asJsonObject }.map { provider ->
        when (provider.str("type")!!.removePrefix("minecraft:")) {
            "bitmap" -> FontProvider.bitMap(key(provider.get("file")), provider.int("height", 8), provider.int("ascent", 0), provider.getAsJsonArray("chars").map { it.asString })
            "space" -> FontProvider.space(provider.getAsJsonObject("advances").entrySet().associate { it.key to it.value.asInt })
            else -> error("Unsupported font provider ${provider.str("type")}")
        }
    })

    /**
     * Defaults are hand_animation_on_swap true, oversized_in_gui false and swap_animation_scale 1;
     * the model member is required.
     */
    fun item(key: Key, json: JsonObject) = Item.item(key, itemModel(json.getAsJsonObject("model")), json.bool("hand_animation_on_swap", true),
        json.bool("oversized_in_gui", false), json.float("swap_animation_scale", 1f))

    /**
     * The raw transformation element goes to the ItemTransformation constructor; the result is
     * null when the member is absent.
     */
    private fun transformation(json: JsonObject) = json.get("transformation")?.let(::ItemTransformation)
    /**
     * Dispatches on the type, with or without the "minecraft:" prefix. Composite, condition,
     * select and range_dispatch models recurse into their nested models, while special keeps its
     * model object as raw JSON.
     */
    private fun itemModel(json: JsonObject): ItemModel = when (json.str("type")!!.removePrefix("minecraft:")) {
        "model" -> ItemModel.reference(key(json.get("model")), json.getAsJsonArray("tints")?.map { TintSource(it.asJsonObject) } ?: listOf(), transformation(json))
        "composite" -> ItemModel.composite(json.getAsJsonArray("models").map { itemModel(it.asJsonObject) }, transformation(json))
        "condition" -> ItemModel.conditional(booleanProperty(json), itemModel(json.getAsJsonObject("on_true")), itemModel(json.getAsJsonObject("on_false")), transformation(json))
        "select" -> ItemModel.select(NoFieldItemStringProperty(key(json.get("property"))), json.getAsJsonArray("cases").map { it.asJsonObject }.map {
            // when may be a single value or an array and is normalized to a list of raw JSON
            // elements.
            SelectItemModel.Case._case(itemModel(it.getAsJsonObject("model")), it.get("when").let { w -> if (w.isJsonArray) w.asJsonArray.toList() else listOf(w) })
        }, json.getAsJsonObject("fallback")?.let(::itemModel), transformation(json))
        "range_dispatch" -> ItemModel.rangeDispatch(numericProperty(json), json.float("scale", 1f), json.getAsJsonArray("entries").map { it.asJsonObject }.map {
            // A missing threshold defaults to 0.
            RangeDispatchItemModel.Entry.entry(it.float("threshold", 0f), itemModel(it.getAsJsonObject("model")))
        }, json.getAsJsonObject("fallback")?.let(::itemModel), transformation(json))
        "special" -> SpecialItemModel(json.getAsJsonObject("model"), key(json.get("base")))
        else -> error("Unsupported item model ${json.str("type")}")
    }

    /**
     * Only the key's value is compared, so has_component is recognized under any namespace and
     * reads its required component; any other property becomes a field-less one.
     */
    private fun booleanProperty(json: JsonObject): ItemBooleanProperty = key(json.get("property")).let {
        if (it.value() == "has_component") HasComponentItemBooleanProperty(json.str("component")!!, json.bool("ignore_default", false)) else NoFieldItemBooleanProperty(it)
    }

    /**
     * Chosen by the key's value: compass requires target and time requires source, while the other
     * fields have defaults. Unknown properties carry no fields.
     */
    private fun numericProperty(json: JsonObject): ItemNumericProperty = key(json.get("property")).let {
        when (it.value()) {
            "custom_model_data" -> CustomModelDataItemNumericProperty(json.int("index", 0))
            "damage" -> DamageItemNumericProperty(json.bool("normalize", true))
            "use_duration" -> UseDurationItemNumericProperty(json.bool("remaining", false))
            "compass" -> CompassItemNumericProperty(json.bool("wobble", true), json.str("target")!!)
            "time" -> TimeItemNumericProperty(json.bool("wobble", true), json.str("source")!!)
            else -> NoFieldItemNumericProperty(it)
        }
    }

    /**
     * Fields equal to the reader's defaults are left out; only model is always written.
     */
    fun item(item: Item) = JsonObject().apply {
        add("model", itemModel(item.model()))
        if (!item.handAnimationOnSwap()) addProperty("hand_animation_on_swap", false)
        if (item.oversizedInGui()) addProperty("oversized_in_gui", true)
        if (item.swapAnimationScale() != 1f) addProperty("swap_animation_scale", item.swapAnimationScale())
    }

    private fun itemModel(model: ItemModel): JsonObject = JsonObject().apply {
        // Adds a transformation member only when the model has one.
        fun transformation(t: ItemTransformation?) = t?.let { add("transformation", it.json()) }
        when (model) {
            is ReferenceItemModel -> {
                // The writer always emits prefixed types such as "minecraft:model".
                addProperty("type", "minecraft:model"); addProperty("model", model.model().asString())
                if (model.tints().isNotEmpty()) add("tints", JsonArray().apply { model.tints().forEach { add(it.json()) } })
                transformation(model.transformation())
            }
            is CompositeItemModel -> {
                addProperty("type", "minecraft:composite")
                add("models", JsonArray().apply { model.models().forEach { add(itemModel(it)) } })
                transformation(model.transformation())
            }
            is ConditionItemModel -> {
                addProperty("type", "minecraft:condition")
                when (val property = model.condition()) {
                    is HasComponentItemBooleanProperty -> {
                        addProperty("property", "minecraft:has_component"); addProperty("component", property.component())
                        if (property.ignoreDefault()) addProperty("ignore_default", true)
                    }
                    is NoFieldItemBooleanProperty -> addProperty("property", property.key().asString())
                }
                add("on_true", itemModel(model.onTrue())); add("on_false", itemModel(model.onFalse()))
                transformation(model.transformation())
            }
            is SelectItemModel -> {
                addProperty("type", "minecraft:select")
                // The reader builds select models only with this field-less string property, and
                // this cast relies on that.
                addProperty("property", (model.property() as NoFieldItemStringProperty).key().asString())
                add("cases", JsonArray().apply {
                    model.cases().forEach { case ->
                        add(JsonObject().apply {
                            // A single case value is written bare and several are written as an
                            // array, mirroring the reader's normalization.
                            add("when", if (case.`when`().size == 1) case.`when`()[0] else JsonArray().apply { case.`when`().forEach(::add) })
                            add("model", itemModel(case.model()))
                        })
                    }
                })
                model.fallback()?.let { add("fallback", itemModel(it)) }
                transformation(model.transformation())
            }
            is RangeDispatchItemModel -> {
                addProperty("type", "minecraft:range_dispatch")
                when (val property = model.property()) {
                    is CustomModelDataItemNumericProperty -> { addProperty("property", "minecraft:custom_model_data"); if (property.index() != 0) addProperty("index", property.index()) }
                    is DamageItemNumericProperty -> { addProperty("property", "minecraft:damage"); addProperty("normalize", property.normalize()) }
                    is UseDurationItemNumericProperty -> { addProperty("property", "minecraft:use_duration"); addProperty("remaining", property.remaining()) }
                    is CompassItemNumericProperty -> { addProperty("property", "minecraft:compass"); addProperty("wobble", property.wobble()); addProperty("target", property.target()) }
                    is TimeItemNumericProperty -> { addProperty("property", "minecraft:time"); addProperty("wobble", property.wobble()); addProperty("source", property.source()) }
                    is NoFieldItemNumericProperty -> addProperty("property", property.key().asString())
                }
                // scale is omitted when it equals the reader's default of 1.
                if (model.scale() != 1f) addProperty("scale", model.scale())
                add("entries", JsonArray().apply {
                    model.entries().forEach { entry -> add(JsonObject().apply { addProperty("threshold", entry.threshold()); add("model", itemModel(entry.model())) }) }
                })
                model.fallback()?.let { add("fallback", itemModel(it)) }
                transformation(model.transformation())
            }
            is SpecialItemModel -> { addProperty("type", "minecraft:special"); add("model", model.render()); addProperty("base", model.base().asString()) }
        }
    }

    /**
     * Reads the variants map and the multipart list, each empty when absent; a selector without
     * when gets a null condition.
     */
    fun blockState(key: Key, json: JsonObject) = BlockState.of(key,
        json.getAsJsonObject("variants")?.entrySet()?.associate { it.key to multiVariant(it.value) } ?: mapOf(),
        json.getAsJsonArray("multipart")?.map { it.asJsonObject }?.map { Selector.of(it.getAsJsonObject("when")?.let(::Condition), multiVariant(it.get("apply"))) } ?: listOf())

    /**
     * A single variant object and an array are both accepted. Defaults are x and y 0, uvlock false
     * and weight 1.
     */
    private fun multiVariant(json: JsonElement) = MultiVariant.of((if (json.isJsonArray) json.asJsonArray.toList() else listOf(json)).map { it.asJsonObject }.map {
        Variant(key(it.get("model")), it.int("x", 0), it.int("y", 0), it.bool("uvlock", false), it.int("weight", 1))
    })

    fun blockState(blockState: BlockState) = JsonObject().apply {
        // variants is written whenever it has entries or when there is no multipart, so a block
        // state with neither still gets an empty variants object.
        if (blockState.variants().isNotEmpty() || blockState.multipart().isEmpty())
            add("variants", JsonObject().apply { blockState.variants().forEach { (state, variant) -> add(state, multiVariant(variant)) } })
        if (blockState.multipart().isNotEmpty()) add("multipart", JsonArray().apply {
            blockState.multipart().forEach { selector ->
                add(JsonObject().apply { selector.condition()?.let { add("when", it.json()) }; add("apply", multiVariant(selector.variant())) })
            }
        })
    }

    private fun multiVariant(multiVariant: MultiVariant): JsonElement {
        val variants = multiVariant.variants().map { variant ->
            JsonObject().apply {
                addProperty("model", variant.model().asString())
                if (variant.x() != 0) addProperty("x", variant.x())
                if (variant.y() != 0) addProperty("y", variant.y())
                if (variant.uvLock()) addProperty("uvlock", true)
                if (variant.weight() != 1) addProperty("weight", variant.weight())
            }
        }
        // A single variant is written as a bare object; otherwise an array is written, which is
        // empty when there are no variants.
        return variants.singleOrNull() ?: JsonArray().apply { variants.forEach(::add) }
    }

    /**
     * Layer type names are uppercased into the enum, and each layer keeps only its texture key.
     */
    fun equipment(key: Key, json: JsonObject) = Equipment.equipment(key, json.getAsJsonObject("layers").entrySet().associate { (type, layers) ->
        EquipmentLayerType.valueOf(type.uppercase()) to layers.asJsonArray.map { EquipmentLayer.layer(key(it.asJsonObject.get("texture"))) }
    })

    /**
     * Writes each layer type in lowercase with one object per layer holding just its texture.
     */
    fun equipment(equipment: Equipment) = JsonObject().apply {
        add("layers", JsonObject().apply {
            equipment.layers().forEach { (type, layers) ->
                add(type.name.lowercase(), JsonArray().apply { layers.forEach { add(JsonObject().apply { addProperty("texture", it.texture().asString()) }) } })
            }
        })
    }
}
