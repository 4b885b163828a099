package com.nexomc.nexo.nms

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

/**
 * Picks the version module for the server's Minecraft version and keeps its handler.
 */
object NMSHandlers {
    private val SUPPORTED_VERSIONS = linkedMapOf(
        "v1_20_R3" to setOf("1.20.4"),
        "v1_20_R4" to setOf("1.20.5", "1.20.6"),
        "v1_21_R1" to setOf("1.21", "1.21.1"),
        "v1_21_R2" to setOf("1.21.2", "1.21.3"),
        "v1_21_R3" to setOf("1.21.4"),
        "v1_21_R4" to setOf("1.21.5"),
        "v1_21_R6" to setOf("1.21.9", "1.21.10"),
    )

    private var handler: NMSHandler? = null

    /** The handler of the server's version module, or an [EmptyNMSHandler] when there is none. */
    fun handler(): NMSHandler = handler ?: setup().also { handler = it }

    /** The version module serving [minecraftVersion], e.g. "1.21.4" gives "v1_21_R3"; null when none does. */
    internal fun versionFor(minecraftVersion: String): String? =
        SUPPORTED_VERSIONS.entries.firstOrNull { minecraftVersion in it.value }?.key

    private fun setup(): NMSHandler {
        val minecraftVersion = Bukkit.getMinecraftVersion()
        val version = versionFor(minecraftVersion)
        val handler = version?.let {
            runCatching { Class.forName("com.nexomc.nexo.nms.$it.NMSHandler").getConstructor().newInstance() as NMSHandler }.getOrNull()
        }
        if (handler == null) Logs.logWarn("No version module for Minecraft $minecraftVersion, version-specific features are off")
        return handler ?: EmptyNMSHandler()
    }

    /** Puts the version's packet handler into each joining player's connection, unless `Plugin.disable_netty_inject`, and takes it out when they quit. */
    object PacketInjector : Listener {
        @EventHandler
        fun PlayerJoinEvent.onJoin() {
            if (!Settings.DISABLE_NETTY_INJECT.toBool()) handler().packetHandler().inject(player)
        }

        @EventHandler
        fun PlayerQuitEvent.onQuit() = handler().packetHandler().uninject(player)
    }
}
