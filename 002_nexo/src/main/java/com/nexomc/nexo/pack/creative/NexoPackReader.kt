/*
 * Reads a pack into creative's model. Input is a map from path to bytes, built by readFile from a
 * folder or a zip. read files each entry by the prefix before its first "assets/": an empty prefix
 * means the root, and a single top-level folder means an overlay, created on first use. readAsset
 * picks a parser from the path's kind folder. Any file it throws on, including malformed JSON, is
 * kept as an unknown file of the same container and written back as it came. pack.mcmeta supplies
 * the pack meta and the overlay entries.
 */
package com.nexomc.nexo.pack.creative

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.base.Writable
import team.unnamed.creative.metadata.Metadata
import team.unnamed.creative.metadata.overlays.OverlayEntry
import team.unnamed.creative.metadata.overlays.OverlaysMeta
import team.unnamed.creative.overlay.Overlay
import team.unnamed.creative.overlay.ResourceContainer
import team.unnamed.creative.sound.Sound
import team.unnamed.creative.texture.Texture
import java.io.File
import java.util.zip.ZipFile

/**
 * Reads a pack folder or zip into a ResourcePack: pack.mcmeta, pack.png and the `assets/` trees of the
 * root and of overlay folders. Files under assets it does not model (or cannot read) are kept as unknown files.
 */
object NexoPackReader {
    fun readFile(file: File): ResourcePack {
        // invariantSeparatorsPath uses "/" on every platform, so folder paths split the same way
        // as zip entry names.
        val files = if (file.isDirectory) file.walkTopDown().filter { it.isFile }.associate { it.relativeTo(file).invariantSeparatorsPath to it.readBytes() }
        else ZipFile(file).use { zip -> zip.entries().asSequence().filterNot { it.isDirectory }.associate { it.name to zip.getInputStream(it).readBytes() } }
        return read(files)
    }

    internal fun read(files: Map<String, ByteArray>): ResourcePack {
        val resourcePack = ResourcePack.resourcePack()
        files["pack.mcmeta"]?.let { readMeta(resourcePack, json(it)) }
        // pack.png is not modelled and is carried at the root as an unknown file.
        files["pack.png"]?.let { resourcePack.unknownFile("pack.png", Writable.bytes(it)) }
        // Examples: "assets/nexo/models/a.json" goes to the root and "nexo_1_21_3/assets/…" to
        // overlay nexo_1_21_3. "templates/x/assets/…" is skipped (two slashes), and so is
        // "myassets/…" (prefix "my" has no slash). "pack.zip" has no "assets/" at all and is
        // skipped. A ".png.mcmeta" is skipped because it is read together with its texture.
        files.forEach { (path, bytes) ->
            val root = path.substringBefore("assets/", "-")
            // Only the root's assets and those of top-level overlay folders (not e.g. template packs kept in a subfolder)
            if (root == "-" || (root.isNotEmpty() && !root.endsWith("/")) || root.count { it == '/' } > 1 || path.endsWith(".png.mcmeta")) return@forEach
            val container: ResourceContainer = if (root.isEmpty()) resourcePack else {
                val directory = root.removeSuffix("/")
                // Later files of the same folder reuse the overlay created here.
                resourcePack.overlay(directory) ?: Overlay.overlay(directory).also(resourcePack::overlay)
            }
            val assetPath = path.removePrefix(root)
            // A texture's metadata is found by appending ".mcmeta" to the texture's full path.
            runCatching { readAsset(container, assetPath.removePrefix("assets/"), bytes, files["$path.mcmeta"]) }
                .onFailure { container.unknownFile(assetPath, Writable.bytes(bytes)) }
        }
        return resourcePack
    }

    private fun json(bytes: ByteArray): JsonObject = JsonParser.parseString(bytes.decodeToString()).asJsonObject

    private fun readMeta(resourcePack: ResourcePack, json: JsonObject) {
        json.getAsJsonObject("pack")?.let { pack ->
            val description = pack.get("description")?.let(GsonComponentSerializer.gson()::deserializeFromTree) ?: Component.empty()
            // Without a readable pack_format no pack meta is set, and the generator then supplies
            // its own.
            PackJson.formats(pack, "pack_format")?.let { resourcePack.packMeta(it, description) }
        }
        // Entries whose formats can't be read are dropped, not kept as broken entries.
        json.getAsJsonObject("overlays")?.getAsJsonArray("entries")?.let { entries ->
            resourcePack.overlaysMeta(OverlaysMeta.of(entries.map { it.asJsonObject }.mapNotNull { entry ->
                PackJson.formats(entry, null)?.let { OverlayEntry.of(entry.get("directory").asString, it) }
            }))
        }
    }

    /** [path] is `<namespace>/<kind>/<file>`. */
    private fun readAsset(container: ResourceContainer, path: String, bytes: ByteArray, mcmeta: ByteArray?) {
        // For "nexo/models/item/sword.json" the namespace is nexo, the kind is models and the file
        // is item/sword.json, which gives the key nexo:item/sword.
        val namespace = path.substringBefore('/')
        val kind = path.substringAfter('/').substringBefore('/')
        val file = path.substringAfter('/').substringAfter('/')
        fun key(extension: String) = Key.key(namespace, file.removeSuffix(extension))
        when {
            // Texture keys keep their ".png", unlike the keys of every other kind.
            kind == "textures" && file.endsWith(".png") -> container.texture(Texture.texture(Key.key(namespace, file), Writable.bytes(bytes),
                mcmeta?.let { Metadata.metadata(json(it).entrySet().associate { (name, value) -> name to value }) } ?: Metadata.EMPTY))
            kind == "sounds" && file.endsWith(".ogg") -> container.sound(Sound.sound(key(".ogg"), Writable.bytes(bytes)))
            // Any file that is not JSON and not a PNG texture or OGG sound ends up as an unknown
            // file through the caller's onFailure.
            !file.endsWith(".json") -> error("Not a modelled file")
            kind == "models" -> container.model(PackJson.model(key(".json"), json(bytes)))
            kind == "atlases" -> container.atlas(PackJson.atlas(key(".json"), json(bytes)))
            kind == "font" -> container.font(PackJson.font(key(".json"), json(bytes)))
            kind == "items" -> container.item(PackJson.item(key(".json"), json(bytes)))
            kind == "blockstates" -> container.blockState(PackJson.blockState(key(".json"), json(bytes)))
            kind == "equipment" -> container.equipment(PackJson.equipment(key(".json"), json(bytes)))
            else -> error("Not a modelled file")
        }
    }
}
