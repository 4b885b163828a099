/*
 * Asks Bukkit's plugin manager whether a named plugin, such as ModelEngine, is enabled.
 */
package com.nexomc.nexo.utils

import org.bukkit.Bukkit

object PluginUtils {
    fun isEnabled(pluginName: String): Boolean = Bukkit.getPluginManager().isPluginEnabled(pluginName)

    fun isModelEngineEnabled(): Boolean = isEnabled("ModelEngine")
}
