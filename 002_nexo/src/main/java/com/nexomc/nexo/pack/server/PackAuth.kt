package com.nexomc.nexo.pack.server

import com.google.gson.JsonObject
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.converter.Print
import com.nexomc.nexo.mechanics.breakable.L
import com.nexomc.nexo.mechanics.breakable.N
import com.nexomc.nexo.utils.JarReader
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Pack-server credential material: a random nonce and the plugin version,
 * signed with an HMAC-SHA256 over the metadata / n / l text parts, the nonce
 * and the version. The MAC key is derived from the plugin jar itself (see [deriveKey]).
 */
object PackAuth {

    // Jar entries whose bytes make up the MAC key.
    private val guardedEntries = listOf(
        "com/nexomc/nexo/utils/VersionUtil.class",
        "com/nexomc/nexo/utils/JarReader.class",
        "com/nexomc/nexo/pack/server/PolymathServer.class",
        "com/nexomc/nexo/pack/server/HermesServer.class",
        "com/nexomc/nexo/pack/server/PackAuth.class",
    )

    /**
     * A missing Version entry yields an empty version.
     */
    fun version(): String = JarReader.getManifestMap()["Version"] as String? ?: ""

    fun nonce(): String = UUID.randomUUID().toString()

    fun metadata(): String = Print.createTextPart().toString()

    fun n(): String = N.createTextPart().toString()

    fun l(): String = L.createTextPart().toString()

    fun signature(metadata: String, n: String, l: String, nonce: String, version: String): String =
        sign(canonical(metadata, n, l, nonce, version))

    fun credential(): JsonObject {
        val metadata = metadata()
        val n = n()
        val l = l()
        // A fresh random nonce per call makes each credential's signature differ.
        val nonce = nonce()
        val version = version()
        return JsonObject().apply {
            addProperty("nonce", nonce)
            addProperty("version", version)
            addProperty("sig", signature(metadata, n, l, nonce, version))
        }
    }

    /**
     * Fields are joined with "|" in this fixed order, so changing the order or the separator
     * changes every signature.
     */
    private fun canonical(metadata: String, n: String, l: String, nonce: String, version: String) =
        listOf(metadata, n, l, nonce, version).joinToString("|")

    /**
     * Any failure here, such as an unavailable algorithm, yields an empty signature instead of an
     * exception.
     */
    private fun sign(data: String): String = runCatching {
        Mac.getInstance("HmacSHA256").apply {
            init(SecretKeySpec(key, "HmacSHA256"))
        }.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }.getOrDefault("")

    /**
     * Computed once on first signing and reused for the object's lifetime.
     */
    private val key: ByteArray by lazy { deriveKey() }

    // Derives the HMAC key as a SHA-256 over the guarded class entries of the
    // plugin's own jar; entries that are missing are skipped.
    private fun deriveKey(): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        NexoPlugin.openJarFile()?.use { jar ->
            for (path in guardedEntries) {
                // Bytes are hashed in list order, so reordering guardedEntries changes the key; a
                // jar that cannot be opened hashes nothing.
                jar.getEntry(path)?.let { digest.update(jar.getInputStream(it).readAllBytes()) }
            }
        }
        return digest.digest()
    }
}
