package com.nexomc.nexo.utils

import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File

object NexoYaml {
    /** The file's configuration; a file that can't be read or parsed is logged and gives an empty one. */
    fun loadConfiguration(file: File): YamlConfiguration = YamlConfiguration().apply {
        runCatching { load(file) }.onFailure {
            Logs.logError("Failed to load <i>${file.path}</i>: ${it.message}")
        }
    }

    /**
     * Copies every key of [source] into [target]; a key already in target is replaced as a whole,
     * nested sections included.
     */
    fun copyConfigurationSection(source: ConfigurationSection, target: ConfigurationSection) {
        source.getValues(false).forEach { (key, value) ->
            if (value is ConfigurationSection) copyConfigurationSection(value, target.createSection(key))
            else target.set(key, value)
        }
    }
}
