package com.nexomc.nexo.proxy

import com.google.gson.JsonObject
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.utils.JsonBuilder.plus
import org.bukkit.Bukkit

/**
 * Data for a proxy in front of this server, sent as plug-in messages through the online players' connections.
 */
object ProxyHelpers {
    const val PACK_CHANNEL = "nexo:pack_data"
    const val GLYPH_CHANNEL = "nexo:glyph_info"

    /** Registers the outgoing channels; called at enable. */
    fun registerChannels(plugin: NexoPlugin) {
        listOf(PACK_CHANNEL, GLYPH_CHANNEL).forEach { plugin.server.messenger.registerOutgoingPluginChannel(plugin, it) }
    }

    /** The uploaded main pack's url and hash; nothing while no pack is uploaded. */
    fun sendProxyPackData() {
        val pack = NexoPlugin.instance().packServer().packInfo() ?: return
        send(PACK_CHANNEL, JsonObject().plus("url", pack.uri().toString()).plus("hash", pack.hash()).toString().toByteArray())
    }

    fun sendProxyGlyphData() {
        send(GLYPH_CHANNEL, ProxyGlyphInfo().asBytes)
    }

    private fun send(channel: String, data: ByteArray) = Bukkit.getServer().sendPluginMessage(NexoPlugin.instance(), channel, data)
}
