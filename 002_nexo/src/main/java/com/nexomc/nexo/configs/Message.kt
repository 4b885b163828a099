/*
 * Each entry's path is resolved in the on-disk messages.yml first, falling back to the copy
 * bundled in the jar, and the text is deserialized with MiniMessage and any tag resolvers. Until
 * load runs, the on-disk configuration is empty, so only the bundled defaults are used.
 */
package com.nexomc.nexo.configs

import com.nexomc.nexo.utils.AdventureUtils
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import org.bukkit.command.CommandSender
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin
import java.io.InputStreamReader

/**
 * Each entry is the MiniMessage text at one path of messages.yml: the plugin folder's file, else the
 * one the jar ships.
 */
enum class Message(val path: String) {
    NOT_PLAYER("general.not_player"),
    RELOAD("general.reload"),
    MULTIPACK_APPLYING("multipack.applying"),
    MULTIPACK_NOT_ENABLED("multipack.not_enabled"),
    MULTIPACK_TEMPLATE_INVALID("multipack.template.invalid"),
    MULTIPACK_TEMPLATE_ENABLED("multipack.template.enabled"),
    MULTIPACK_TEMPLATE_DISABLED("multipack.template.disabled"),
    MECHANICS_FURNITURE_PREVIEW("mechanics.furniture.preview");

    fun toComponent(vararg placeholders: TagResolver): Component =
        AdventureUtils.MINI_MESSAGE.deserialize(onDiskMessages.getString(path) ?: defaultMessages.getString(path).orEmpty(), *placeholders)

    fun send(sender: CommandSender, vararg placeholders: TagResolver) = sender.sendMessage(toComponent(*placeholders))

    companion object {
        private const val FILE = "messages.yml"

        private val defaultMessages: YamlConfiguration by lazy {
            // Loaded on first use; the !! throws if the jar holds no messages.yml.
            InputStreamReader(Message::class.java.classLoader.getResourceAsStream(FILE)!!, Charsets.UTF_8)
                .use(YamlConfiguration::loadConfiguration)
        }

        private var onDiskMessages = YamlConfiguration()

        /** Saves the default messages.yml into the plugin's folder when absent, and loads it. */
        fun load(plugin: JavaPlugin) {
            // With replace false, an existing file is kept and Bukkit only logs a warning.
            plugin.saveResource(FILE, false)
            onDiskMessages = YamlConfiguration.loadConfiguration(plugin.dataFolder.resolve(FILE))
        }
    }
}
