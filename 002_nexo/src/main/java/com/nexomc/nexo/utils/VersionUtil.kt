package com.nexomc.nexo.utils

import com.nexomc.nexo.NexoPlugin
import org.bukkit.Bukkit

object VersionUtil {
    val isFoliaServer: Boolean by lazy { classExists("io.papermc.paper.threadedregions.RegionizedServer") }

    /**
     * Whether the server runs [version] or a later Minecraft version. Parts compare as numbers and a
     * missing part counts as 0, so 1.21.10 is past 1.21.6 and 1.21 equals 1.21.0.
     */
    fun atleast(version: String): Boolean {
        val server = parts(Bukkit.getMinecraftVersion())
        val wanted = parts(version)
        for (i in 0 until maxOf(server.size, wanted.size)) {
            val diff = server.getOrElse(i) { 0 } - wanted.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return true
    }

    /** A development build carries "-dev" in its version, e.g. "1.4.0-dev-9f3a2c". */
    fun isDevBuild(): Boolean = NexoPlugin.instance().pluginMeta.version.contains("-dev")

    /** Built from source: the plugin jar's manifest has no Version entry, which release builds stamp. */
    fun isCompiled(): Boolean = NexoPlugin.openJarFile()?.use { it.manifest?.mainAttributes?.getValue("Version") } == null

    // "1.21.10" gives [1, 21, 10]; a part such as "4-pre1" counts by its leading digits.
    private fun parts(version: String): List<Int> =
        version.split('.').map { part -> part.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }

    private fun classExists(name: String) = runCatching { Class.forName(name) }.isSuccess
}
