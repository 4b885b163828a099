/*
 * Builds the zip from a sorted map of zip path to bytes, filled with pack.mcmeta, then the root
 * and then each overlay under its directory. Entries are written in sorted path order with time 0,
 * so identical content gives identical bytes. The SHA-1 hash of those bytes is returned as
 * lowercase hex alongside the data. A later write to the same path replaces an earlier one.
 */
package com.nexomc.nexo.pack.creative

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import team.unnamed.creative.BuiltResourcePack
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.base.Writable
import team.unnamed.creative.overlay.ResourceContainer
import team.unnamed.creative.serialize.minecraft.font.FontSerializer
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Writes a ResourcePack as zip bytes with their SHA-1 hash; entries are sorted and undated, so equal packs give equal hashes. */
object NexoPackWriter {
    fun build(resourcePack: ResourcePack): BuiltResourcePack {
        val files = sortedMapOf<String, ByteArray>()
        // A pack without pack meta gets no pack.mcmeta.
        meta(resourcePack)?.let { files["pack.mcmeta"] = it.toString().encodeToByteArray() }
        write(resourcePack, "", files)
        resourcePack.overlays().forEach { write(it, "${it.directory()}/", files) }

        val bytes = ByteArrayOutputStream().also { output ->
            ZipOutputStream(output).use { zip ->
                files.forEach { (path, data) ->
                    zip.putNextEntry(ZipEntry(path).apply { time = 0 })
                    zip.write(data)
                    zip.closeEntry()
                }
            }
        }.toByteArray()
        // Each byte becomes two hex digits, so the hash is 40 characters long.
        val hash = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
        return BuiltResourcePack.of(Writable.bytes(bytes), hash)
    }

    private fun meta(resourcePack: ResourcePack): JsonObject? {
        val packMeta = resourcePack.packMeta() ?: return null
        return JsonObject().apply {
            add("pack", JsonObject().apply {
                add("description", GsonComponentSerializer.gson().serializeToTree(packMeta.description()))
                PackJson.formats(this, packMeta.formats(), true)
            })
            // The overlays section is left out entirely when there are no entries.
            resourcePack.overlaysMeta()?.takeIf { it.entries().isNotEmpty() }?.let { overlays ->
                add("overlays", JsonObject().apply {
                    add("entries", com.google.gson.JsonArray().apply {
                        overlays.entries().forEach { entry ->
                            add(JsonObject().apply { addProperty("directory", entry.directory()); PackJson.formats(this, entry.formats(), false) })
                        }
                    })
                })
            }
        }
    }

    private fun write(container: ResourceContainer, root: String, files: MutableMap<String, ByteArray>) {
        // nexo:item/sword as a model becomes "assets/nexo/models/item/sword.json", with the
        // overlay's "dir/" in front when writing an overlay.
        fun path(key: Key, kind: String, extension: String) = "${root}assets/${key.namespace()}/$kind/${key.value()}$extension"
        fun json(key: Key, kind: String, json: JsonElement) { files[path(key, kind, ".json")] = json.toString().encodeToByteArray() }

        container.textures().forEach { texture ->
            files[path(texture.key(), "textures", "")] = texture.data().toByteArray()
            // The .mcmeta sits next to the texture and is only written when the texture has
            // metadata.
            if (texture.hasMetadata()) files[path(texture.key(), "textures", ".mcmeta")] =
                JsonObject().apply { texture.meta().parts().forEach(::add) }.toString().encodeToByteArray()
        }
        container.models().forEach { json(it.key(), "models", PackJson.model(it)) }
        container.atlases().forEach { json(it.key(), "atlases", PackJson.atlas(it)) }
        container.items().forEach { json(it.key(), "items", PackJson.item(it)) }
        container.blockStates().forEach { json(it.key(), "blockstates", PackJson.blockState(it)) }
        container.equipment().forEach { json(it.key(), "equipment", PackJson.equipment(it)) }
        container.fonts().forEach { font ->
            files[path(font.key(), "font", ".json")] = FontSerializer.INSTANCE.serializeToJsonString(font, null).encodeToByteArray()
        }
        container.sounds().forEach { files[path(it.key(), "sounds", ".ogg")] = it.data().toByteArray() }
        // Unknown file paths are relative to their container, so the root prefix is added. Because
        // they are written last, one with a modelled file's path replaces that file.
        container.unknownFiles().forEach { (path, data) -> files[root + path] = data.toByteArray() }
    }
}
