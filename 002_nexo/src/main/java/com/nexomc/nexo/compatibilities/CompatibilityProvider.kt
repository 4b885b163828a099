/*
 * Base class for an integration with another plugin. Enable registers it as a Bukkit listener
 * owned by Nexo and caches the named plugin; disable unregisters its handlers and clears the flag.
 */
package com.nexomc.nexo.compatibilities

import com.nexomc.nexo.NexoPlugin
import org.bukkit.Bukkit
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.plugin.Plugin

open class CompatibilityProvider<T : Plugin?> : Listener {
    private var pluginName: String? = null
    protected var plugin: T? = null
    var isEnabled: Boolean = false

    fun enable(pluginName: String) {
        Bukkit.getPluginManager().registerEvents(this, NexoPlugin.instance())
        isEnabled = true
        this.pluginName = pluginName
        // Lookup errors are swallowed, so plugin can stay null while isEnabled is true.
        runCatching {
            plugin = Bukkit.getPluginManager().getPlugin(pluginName) as? T
        }
    }

    open fun disable() {
        HandlerList.unregisterAll(this)
        isEnabled = false
    }

    fun pluginName(): String? {
        return pluginName
    }

    fun plugin(): T? {
        return plugin
    }
}
