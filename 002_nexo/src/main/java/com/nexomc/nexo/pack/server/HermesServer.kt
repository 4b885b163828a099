/*
 * Publishes the built resource pack and the template packs to a Hermes server and keeps the
 * download URLs it returns. uploadPack syncs the template packs in parallel lanes first, then the
 * main pack. Each pack is checked by hash with an exists request and sent only when missing: in
 * one POST, or above a size limit through an upload session of part PUTs closed by a complete
 * call. Every send goes through sendRetrying, and the main pack's URL and hash are published only
 * after a successful upload.
 */
package com.nexomc.nexo.pack.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.utils.appendIfMissing
import com.nexomc.nexo.utils.prependIfMissing
import com.nexomc.nexo.utils.logs.Logs
import org.apache.hc.client5.http.classic.methods.HttpDelete
import org.apache.hc.client5.http.classic.methods.HttpGet
import org.apache.hc.client5.http.classic.methods.HttpPost
import org.apache.hc.client5.http.classic.methods.HttpPut
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase
import org.apache.hc.client5.http.config.ConnectionConfig
import org.apache.hc.client5.http.config.RequestConfig
import org.apache.hc.client5.http.impl.classic.HttpClients
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder
import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.hc.core5.http.ContentType
import org.apache.hc.core5.http.HttpStatus
import org.apache.hc.core5.http.io.entity.ByteArrayEntity
import org.apache.hc.core5.http.io.entity.EntityUtils
import org.apache.hc.core5.util.Timeout
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

class HermesServer : NexoPackServer {
    private val serverAddress: String = Settings.HERMES_SERVER.toString("pack-host.example")
        .prependIfMissing("https://").appendIfMissing("/")

    /**
     * Volatile because the async upload task writes these while other threads read them; packUrl
     * stays null until the first success, so packUrl() returns "".
     */
    @Volatile private var packUrl: String? = null
    @Volatile private var hash: String? = null
    /**
     * The current upload task and the build hash it was started for; uploadPack compares them to
     * decide whether to reuse or replace the task.
     */
    private var uploadFuture: CompletableFuture<Void>? = null
    private var uploadHash: String? = null

    /**
     * Template pack hash to URL, written from the parallel lane threads, hence a concurrent map.
     */
    private val templateUrls = ConcurrentHashMap<String, String>()

    /**
     * Built on first use only. The pool allows 3 connections, connects time out after 30 s and
     * responses after 5 min.
     */
    private val clientLazy = lazy {
        HttpClients.custom().setConnectionManager(
            PoolingHttpClientConnectionManagerBuilder.create()
                .setDefaultConnectionConfig(ConnectionConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).build())
                .setMaxConnTotal(3).setMaxConnPerRoute(3).build()
        ).setDefaultRequestConfig(
            RequestConfig.custom().setResponseTimeout(RESPONSE_TIMEOUT).build()
        ).build()
    }
    private val httpClient by clientLazy

    override fun packUrl() = packUrl ?: ""
    override fun hash() = hash

    /**
     * Answers the live main pack first; any other hash is looked up among synced templates, giving
     * null when unknown.
     */
    override fun packUrl(packHash: String): String? =
        if (packHash == hash) packUrl() else templateUrls[packHash]

    /**
     * isDone is also true after a failed upload, because the task logs errors instead of
     * rethrowing them.
     */
    override fun isPackUploaded(): Boolean =
        packGenerator().packGenFuture?.isDone == true && uploadFuture?.isDone == true

    override fun uploadPack(): CompletableFuture<Void> {
        // Requires that generation already produced a pack; otherwise this throws.
        val builtHash = packGenerator().builtPack()!!.hash()
        // A new build hash makes any in-flight upload stale. An unfinished upload of this build,
        // or a finished one of the uploaded hash, is kept and returned below.
        if (hash != builtHash && (uploadHash != builtHash || uploadFuture?.isDone == true)) {
            // Example: hash "A" is live and the build is "B". A still-running upload of "B" is
            // kept, but a finished one that did not publish "B" is dropped and started again.
            uploadFuture?.cancel(true)
            uploadFuture = null
        }

        val templatePacks = NexoPlugin.instance().multipackManager().packArrays
        // Drops URLs of templates the multipack manager no longer has, so packUrl(hash) stops
        // answering for them.
        templateUrls.keys.retainAll(templatePacks.keys)

        // Template packs are split into lanes that are uploaded in parallel
        val lanes = templatePacks.entries.withIndex()
            .groupBy { it.index % MAX_CONCURRENT_UPLOADS }.values

        // Five templates at indices 0 to 4 give lanes {0,2,4} and {1,3}. Each lane uploads its
        // packs in sequence, and the lanes run in parallel. With no templates, allOf completes at
        // once.
        return uploadFuture ?: run {
            val laneFutures = lanes.map { lane ->
                CompletableFuture.runAsync {
                    lane.forEach { syncTemplate(it.value.key, it.value.value) }
                }
            }
            // The main pack goes only after every lane finishes. The task is stored with its hash
            // before returning, so repeat calls see it.
            CompletableFuture.allOf(*laneFutures.toTypedArray()).thenRunAsync {
                runCatching {
                    ensure(builtHash, packGenerator().builtPack()!!.data().toByteArray())
                }.onSuccess { url ->
                    if (url == null) Logs.logError("The resource pack was not accepted by Hermes.")
                    else {
                        // Set only on success; after a refusal or error the previous URL and hash
                        // stay in place.
                        packUrl = url
                        hash = builtHash
                        Logs.logSuccess("ResourcePack is ready on Hermes at $url")
                    }
                }.onFailure { e ->
                    Logs.logError("The resource pack was not uploaded to Hermes.")
                    if (Settings.DEBUG.toBool()) Logs.logWarn(e.stackTraceToString())
                    else Logs.logWarn(e.message.orEmpty())
                }
            }.also { uploadFuture = it; uploadHash = builtHash }
        }
    }

    // Returns the url of the pack, uploading it only when Hermes does not have it yet; null on a refusal.
    private fun ensure(packHash: String, data: ByteArray): String? =
        exists(packHash) ?: upload(packHash, data)

    private fun syncTemplate(packHash: String, data: ByteArray) {
        // Skips templates that already have a URL. A failed one stays absent, so the next
        // uploadPack tries it again.
        if (templateUrls.containsKey(packHash)) return
        runCatching { ensure(packHash, data) }.onSuccess { url ->
            if (url == null) Logs.logError("Template pack (${packHash.take(8)}...) was not accepted by Hermes.")
            else templateUrls[packHash] = url
        }.onFailure { e ->
            Logs.logError("Failed to sync template pack (${packHash.take(8)}...) to Hermes")
            if (Settings.DEBUG.toBool()) Logs.logWarn(e.stackTraceToString())
        }
    }

    /**
     * Only a 200 reply with "exists": true yields a URL. Any other status or body gives null,
     * which makes ensure upload. Network errors propagate to the caller.
     */
    private fun exists(packHash: String): String? =
        httpClient.execute(HttpGet(serverAddress + "v1/exists/$packHash")) { response ->
            if (response.code == HttpStatus.SC_OK)
                jsonObject(response)?.takeIf { it["exists"]?.asBoolean == true }?.get("url")?.asString
            else null
        }

    /**
     * MAX_SINGLE_UPLOAD_BYTES is compared as a byte count.
     */
    private fun upload(packHash: String, data: ByteArray): String? =
        if (data.size > MAX_SINGLE_UPLOAD_BYTES) uploadInParts(packHash, data)
        else uploadWhole(packHash, data)

    private fun uploadWhole(packHash: String, data: ByteArray): String? = sendRetrying {
        HttpPost(serverAddress + "v1/upload/$packHash").apply {
            // Only whole uploads and session completion carry auth headers; opening a session and
            // part PUTs do not.
            addAuthHeaders()
            entity = ByteArrayEntity(data, ContentType.APPLICATION_OCTET_STREAM)
        }
    }.url()

    private fun uploadInParts(packHash: String, data: ByteArray): String? {
        val opened = sendRetrying { HttpPost(serverAddress + "v1/uploads/$packHash?size=${data.size}") }
        // These codes are taken to mean the server lacks the parted endpoint, so the whole pack is
        // sent instead.
        if (opened.code == HttpStatus.SC_NOT_FOUND || opened.code == HttpStatus.SC_METHOD_NOT_ALLOWED) {
            Logs.logWarn("Hermes does not support parted uploads, sending the ${data.size / 1_000_000} MB pack in one request")
            return uploadWhole(packHash, data)
        }
        // Any other non-200 reply, or a 200 without a JSON object, is logged through refused and
        // yields null.
        val json = opened.json.takeIf { opened.code == HttpStatus.SC_OK } ?: return opened.refused()
        val id = json["id"].asString
        val partSize = json["partSize"].asLong
        val parts = json["parts"].asInt

        try {
            // repeat is inline, so the return below leaves uploadInParts. Example: 200_000_000
            // bytes with partSize 90_000_000 and 3 parts gives part 2 from 180_000_000 with length
            // 20_000_000.
            repeat(parts) { part ->
                val from = part * partSize
                // from is a Long because partSize is.
                val length = min(partSize, data.size - from).toInt()
                val sent = sendRetrying {
                    HttpPut(serverAddress + "v1/uploads/$id/$part").apply {
                        entity = ByteArrayEntity(data, from.toInt(), length, ContentType.APPLICATION_OCTET_STREAM)
                    }
                }
                if (sent.code != HttpStatus.SC_OK) {
                    abort(id)
                    return sent.refused()
                }
            }
            // A completion reply without a URL aborts the session and still returns null.
            return sendRetrying { HttpPost(serverAddress + "v1/uploads/$id/complete").apply { addAuthHeaders() } }
                .url()
                ?: null.also { abort(id) }
        } catch (e: Exception) {
            // The session is aborted on any exception, which is then rethrown so the caller's
            // runCatching logs it.
            abort(id)
            throw e
        }
    }

    private fun abort(id: String) {
        // Best effort: the response is ignored and errors are swallowed.
        runCatching {
            httpClient.execute(HttpDelete(serverAddress + "v1/uploads/$id")) { }
        }
    }

    private fun HttpUriRequestBase.addAuthHeaders() {
        val meta = PackAuth.metadata()
        val n = PackAuth.n()
        val l = PackAuth.l()
        val nonce = PackAuth.nonce()
        val v = PackAuth.version()

        addHeader("X-Pack-Meta", meta)
        addHeader("X-Pack-N", n)
        addHeader("X-Pack-L", l)
        addHeader("X-Pack-Nonce", nonce)
        addHeader("X-Pack-Ver", v)
        // The signature covers the other five header values, passed in this order.
        addHeader("X-Pack-Sig", PackAuth.signature(meta, n, l, nonce, v))
    }

    /**
     * A fresh request is built for each attempt. With 3 attempts it sleeps 2000 ms, then 4000 ms,
     * and the third reply is returned whatever its code. Thrown exceptions are not retried.
     */
    private fun sendRetrying(request: () -> HttpUriRequestBase): Reply {
        var delay = RETRY_BACKOFF_MS
        repeat(MAX_UPLOAD_ATTEMPTS - 1) {
            val reply = send(request())
            if (reply.code !in RETRYABLE_CODES) return reply
            Thread.sleep(delay)
            delay *= 2
        }
        return send(request())
    }

    /**
     * The body is read in full. json is null when the body is empty or not an object, and the raw
     * text is kept for error messages.
     */
    private fun send(request: HttpUriRequestBase): Reply = httpClient.execute(request) { response ->
        val body = response.entity?.let { EntityUtils.toString(it) } ?: ""
        Reply(
            response.code,
            runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull(),
            body
        )
    }

    private fun Reply.url(): String? = json?.get("url")?.asString ?: refused()

    private fun Reply.refused(): String? {
        // Without an "error" field, a 502 with body "<html>\n  down" logs "HTTP 502 <html> down".
        val reason = json?.get("error")?.asString ?: "HTTP $code ${body.take(200).replace(WHITESPACE, " ").trim()}"
        Logs.logError("Hermes: $reason")
        return null
    }

    override fun stop() {
        // Checking isInitialized avoids building a client only to close it; close errors are
        // ignored.
        if (clientLazy.isInitialized()) runCatching { httpClient.close() }
    }

    private fun packGenerator() = NexoPlugin.instance().packGenerator()

    /**
     * Returns null when the body is not a JSON object.
     */
    private fun jsonObject(response: ClassicHttpResponse) =
        runCatching { JsonParser.parseString(EntityUtils.toString(response.entity)).asJsonObject }.getOrNull()

    private class Reply(val code: Int, val json: JsonObject?, val body: String)

    private companion object {
        const val MAX_SINGLE_UPLOAD_BYTES = 95_000_000

        const val MAX_CONCURRENT_UPLOADS = 2

        const val MAX_UPLOAD_ATTEMPTS = 3
        const val RETRY_BACKOFF_MS = 2000L

        // Only 429, 502, 503 and 504 are retried.
        val RETRYABLE_CODES = setOf(
            HttpStatus.SC_TOO_MANY_REQUESTS,
            HttpStatus.SC_BAD_GATEWAY,
            HttpStatus.SC_SERVICE_UNAVAILABLE,
            HttpStatus.SC_GATEWAY_TIMEOUT
        )

        val WHITESPACE = Regex("\\s+")

        val CONNECT_TIMEOUT: Timeout = Timeout.ofSeconds(30)
        val RESPONSE_TIMEOUT: Timeout = Timeout.ofMinutes(5)
    }
}
