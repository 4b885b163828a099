/*
 * Builds the pack on a background thread and writes it to pack.zip. generatePack hands generate to
 * the common pool and keeps the future, so a call made while a run is in progress gets that same
 * future back. generate reads the user's pack folder or starts from an empty pack, then adds item
 * definitions and glyph fonts. Listeners then add their content through the pre event. After that,
 * the armor, preview, validation, texture, atlas, legacy-override and overlay steps run in that
 * order, key renaming runs if it is enabled, and the result is zipped. builtPack is only set once
 * the zip has been written.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.api.events.resourcepack.NexoPackFinishedEvent
import com.nexomc.nexo.api.events.resourcepack.NexoPostPackGenerateEvent
import com.nexomc.nexo.api.events.resourcepack.NexoPrePackGenerateEvent
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.RequiredGlyph
import com.nexomc.nexo.glyphs.ShaderAnimatedGlyph
import com.nexomc.nexo.glyphs.Shift
import com.nexomc.nexo.glyphs.ShiftTag
import com.nexomc.nexo.glyphs.SpriteAnimatedGlyph
import com.nexomc.nexo.items.ItemModelParser
import com.nexomc.nexo.items.customarmor.CustomArmorGenerator
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.pack.atlas.AtlasGenerator
import com.nexomc.nexo.pack.creative.NexoPackReader
import com.nexomc.nexo.pack.creative.NexoPackWriter
import com.nexomc.nexo.utils.EventUtils.call
import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.Reloadable
import com.nexomc.nexo.utils.logs.Logs
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import team.unnamed.creative.BuiltResourcePack
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.font.Font
import team.unnamed.creative.font.FontProvider
import team.unnamed.creative.item.Item
import team.unnamed.creative.item.ItemModel
import team.unnamed.creative.metadata.pack.PackFormat
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * Builds the server's resource pack: the user's files under `plugins/<name>/pack/`, the item definitions
 * of the items, the fonts of the glyphs and what mechanics add through [NexoPrePackGenerateEvent], then
 * the pack steps, and writes it to `pack/pack.zip`.
 */
class PackGenerator : Reloadable {
    private val packFolder = File(NexoPlugin.instance().dataFolder, "pack")
    private val packZip = File(packFolder, "pack.zip")
    @Volatile private var builtPack: BuiltResourcePack? = null
    @Volatile private var packObfuscator: PackObfuscator? = null
    /**
     * The last generation started; only generatePack replaces it, and reading it from another
     * thread is fine since it is volatile.
     */
    @Volatile var packGenFuture: CompletableFuture<*>? = null
        private set

    fun builtPack(): BuiltResourcePack? = builtPack
    fun packObfuscator(): PackObfuscator? = packObfuscator

    override fun reload() {
        generatePack()
    }

    /** Generates the pack off the main thread; a generation still running is returned instead of starting another. */
    @Synchronized
    fun generatePack(): CompletableFuture<*> {
        // A finished future, whether it succeeded or failed, lets a new run start. @Synchronized
        // stops two callers from both seeing no running future and starting two runs.
        packGenFuture?.takeUnless { it.isDone }?.let { return it }
        // runAsync wraps a thrown exception in a CompletionException, so the log prefers the
        // cause's message. The returned whenComplete stage still completes exceptionally, so
        // callers see the failure.
        return CompletableFuture.runAsync(::generate).whenComplete { _, error ->
            if (error != null) Logs.logError("Failed to generate the resource pack: ${error.cause?.message ?: error.message}")
        }.also { packGenFuture = it }
    }

    private fun generate() {
        Logs.logInfo("Generating the resource pack...")
        packFolder.mkdirs()
        // The folder walk also finds the old pack.zip, but the reader skips it because its path
        // has no "assets/". A folder without assets/ is not read at all.
        val resourcePack = File(packFolder, "assets").takeIf { it.isDirectory }?.let { NexoPackReader.readFile(packFolder) } ?: ResourcePack.resourcePack()
        if (resourcePack.packMeta() == null)
            // A pack.mcmeta from the user's folder keeps its own format and description; only a
            // missing one gets the version module's format.
            resourcePack.packMeta(PackFormat.format(NMSHandlers.handler().resourcepackFormat()), Component.text("Nexo's resource pack"))
        // This must run before anything calls NexoOverlay.overlay, so that every entry points at
        // this pack's overlays and not at those of a previous run.
        NexoOverlay.reset(resourcePack)

        addItemDefinitions(resourcePack)
        addGlyphFonts(resourcePack)
        // Listeners see the item definitions and fonts added above, and whatever they add goes
        // through every step below.
        NexoPrePackGenerateEvent(resourcePack).call()
        CustomArmorGenerator.legacyCleanup()
        CustomArmorGenerator(resourcePack).generatePackFiles()
        val previewModels = FurniturePreviewModelGenerator(resourcePack).apply { generatePreviewModels() }

        // Validation runs after every content source and before stitching and atlas generation, so
        // a non-PNG texture from any source is dropped before those steps read it.
        PackValidator(resourcePack).validate()
        TextureMerger(resourcePack).stitchTextures()
        AtlasGenerator(resourcePack).generateAtlasFile()
        LegacyItemOverridesConverter(resourcePack).convert()
        Overlays.addToResourcepack(resourcePack)
        Overlays.collapseSingleOverlay(resourcePack)

        NexoPostPackGenerateEvent(resourcePack).call()
        // Renaming runs after the post event, so listeners still see the original keys. With the
        // setting off this stores null, replacing any renamer from an earlier run.
        packObfuscator = PackObfuscator().takeIf { Settings.PACK_OBFUSCATE.toBool() }?.also { it.obfuscate(resourcePack) }

        val built = NexoPackWriter.build(resourcePack)
        // The whole file is replaced. builtPack changes only after this write succeeds, so a
        // failed write keeps the previous built pack.
        packZip.writeBytes(built.data().toByteArray())
        builtPack = built
        previewModels.applyPreviewModels()
        Logs.logSuccess("Generated the resource pack ${packZip.path} (${built.hash()})")
        NexoPackFinishedEvent(built).call()
    }

    /** An item definition per item that names its model (`Pack.model`) and item model, and the extra ones other configs add. */
    private fun addItemDefinitions(resourcePack: ResourcePack) {
        // Items lacking either an item model key or a Pack.model are skipped. A definition the
        // pack already holds, for example from the user's folder, is kept as it is.
        NexoItems.entries().values.forEach { item ->
            val definition = item.itemModel ?: return@forEach
            val model = item.nexoMeta.model ?: return@forEach
            if (resourcePack.item(definition) == null) resourcePack.item(Item.item(definition, ItemModel.reference(model)))
        }
        ItemModelParser.extraItems.forEach { if (resourcePack.item(it.key) == null) resourcePack.item(it.item) }
    }

    /** A bitmap provider per glyph whose texture the pack holds, joined per font, and the shift font. */
    private fun addGlyphFonts(resourcePack: ResourcePack) {
        // The map keeps fonts in first-seen order. Each font's list is seeded with the providers
        // the pack already has, so the user's providers come before the glyph bitmaps.
        val providers = LinkedHashMap<Key, MutableList<FontProvider>>()
        NexoPlugin.instance().fontManager.glyphs().forEach { glyph ->
            if (glyph is SpriteAnimatedGlyph) return@forEach
            // A bitmap of a missing texture would break the whole font on the client; the built-in required glyph is left out silently
            if (resourcePack.texture(KeyUtils.appendPng(glyph.texture)) == null) {
                // The identity check means only the built-in RequiredGlyph object goes unreported.
                if (glyph !== RequiredGlyph) Logs.logWarn("Glyph ${glyph.id} uses the texture ${glyph.texture.asString()}, which the pack lacks; leaving it out of its font")
                return@forEach
            }
            // A shader-animated glyph becomes one row holding every frame's character; with 3
            // frames the row is unicode(0)+unicode(1)+unicode(2). Other glyphs use their own rows.
            val chars = if (glyph is ShaderAnimatedGlyph) listOf((0 until glyph.frameCount).joinToString("") { ShaderAnimatedGlyph.unicode(it) }) else glyph.unicodes
            providers.getOrPut(glyph.font) { resourcePack.font(glyph.font)?.providers().orEmpty().toMutableList() } +=
                FontProvider.bitMap(glyph.texture, glyph.height, glyph.ascent, chars)
        }
        // Replacing each font is safe because its existing providers were copied into the list
        // first.
        providers.forEach { (font, list) -> resourcePack.font(Font.font(font, list)) }
        // The shift font is added only when the pack does not already define it.
        if (resourcePack.font(ShiftTag.FONT) == null) resourcePack.font(Font.font(ShiftTag.FONT, Shift.fontProvider))
    }
}
