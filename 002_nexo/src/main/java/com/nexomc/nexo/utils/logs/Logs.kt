package com.nexomc.nexo.utils.logs

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.utils.AdventureUtils
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextColor
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit

/**
 * Logs MiniMessage text to the server's console. With [newline] an empty line follows the message,
 * closing a group of lines.
 */
object Logs {
    private val PREFIX = Component.text("[Nexo] ")

    fun logInfo(message: String, newline: Boolean = false) = log(message, null, newline)

    fun logSuccess(message: String, newline: Boolean = false) = log(message, NamedTextColor.GREEN, newline)

    fun logWarn(message: String, newline: Boolean = false) = log(message, NamedTextColor.YELLOW, newline)

    fun logError(message: String, newline: Boolean = false) = log(message, NamedTextColor.RED, newline)

    /** Logged only while Settings.DEBUG is on. */
    fun debug(message: String) {
        if (Settings.DEBUG.toBool()) log(message, NamedTextColor.GRAY, false)
    }

    private fun log(message: String, color: TextColor?, newline: Boolean) {
        send(PREFIX.append(AdventureUtils.MINI_MESSAGE.deserialize(message).colorIfAbsent(color)))
        if (newline) send(Component.empty())
    }

    /** Without a server (the core's own tests) the line goes to standard output. */
    private fun send(line: Component) {
        if (Bukkit.getServer() != null) Bukkit.getConsoleSender().sendMessage(line)
        else println(PlainTextComponentSerializer.plainText().serialize(line))
    }
}
