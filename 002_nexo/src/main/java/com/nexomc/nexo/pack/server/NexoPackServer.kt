package com.nexomc.nexo.pack.server

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.utils.deserialize
import io.papermc.paper.connection.PlayerConfigurationConnection
import net.kyori.adventure.resource.ResourcePackInfo
import net.kyori.adventure.resource.ResourcePackRequest
import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import java.net.URI
import java.util.HexFormat
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

/**
 * Where the built packs are hosted; the type named by `Pack.server.type` is made through [PackServerRegistry].
 */
interface NexoPackServer {
    /** The main pack's url, empty until it is uploaded. */
    fun packUrl(): String

    /** The main pack's hash once it is uploaded, else null. */
    fun hash(): String?

    /** The url of the pack with this hash, or null when this server doesn't serve it. */
    fun packUrl(packHash: String): String?

    fun isPackUploaded(): Boolean

    fun uploadPack(): CompletableFuture<Void>

    fun stop()

    /** The main pack as players receive it, or null until it is uploaded. */
    fun packInfo(): ResourcePackInfo? {
        val hash = hash()?.takeIf { isPackUploaded() } ?: return null
        return ResourcePackInfo.resourcePackInfo(UUID.nameUUIDFromBytes(hashArray(hash)), URI.create(packUrl()), hash)
    }

    /**
     * Sends the player the main pack and the template packs it has enabled, and removes the template packs it
     * was sent before but no longer has enabled.
     */
    fun sendPack(player: Player) {
        val multipack = NexoPlugin.instance().multipackManager()
        val mainPack = packInfo()
        val templates = multipack.templatePackInfos(player)
        val stale = multipack.staleTemplatePackIds(player, templates, mainPack?.id() ?: NO_PACK)
        if (stale.isNotEmpty()) player.removeResourcePacks(stale)

        val packs = listOfNotNull(mainPack) + templates
        if (packs.isEmpty()) return
        player.sendResourcePacks(
            ResourcePackRequest.resourcePackRequest().packs(packs).replace(false)
                .required(mandatory && !player.hasPermission("nexo.resourcepack.bypass")).prompt(prompt)
        )
    }

    /**
     * Sends a configuring player the main pack and the required template packs; on a [reconfigure] they replace
     * the packs it holds. The future completes once the client has answered for every pack, or is null when
     * there is nothing to send.
     */
    fun sendPack(connection: PlayerConfigurationConnection, reconfigure: Boolean): CompletableFuture<Void?>? {
        val packs = listOfNotNull(packInfo()) + NexoPlugin.instance().multipackManager().requiredTemplatePackInfos()
        if (packs.isEmpty()) return null
        val future = CompletableFuture<Void?>()
        val pending = packs.mapTo(ConcurrentHashMap.newKeySet()) { it.id() }
        connection.audience.sendResourcePacks(
            ResourcePackRequest.resourcePackRequest().packs(packs).replace(reconfigure).required(mandatory).prompt(prompt)
                .callback { id, status, _ -> if (!status.intermediate() && pending.remove(id) && pending.isEmpty()) future.complete(null) }
        )
        return future
    }

    companion object {
        private val NO_PACK = UUID(0, 0)

        /** Whether players must accept the packs (`Pack.dispatch.mandatory`). */
        val mandatory: Boolean get() = Settings.PACK_SEND_MANDATORY.toBool()

        /** The text shown when the packs are offered (`Pack.dispatch.prompt`). */
        val prompt: Component get() = Settings.PACK_SEND_PROMPT.toString().deserialize()

        /** The bytes of a hex pack hash. */
        fun hashArray(hash: String): ByteArray = HexFormat.of().parseHex(hash)
    }
}
