package com.nexomc.nexo.compatibilities

import com.nexomc.nexo.compatibilities.worldguard.WorldGuardCompatibility
import com.nexomc.nexo.utils.PluginUtils
import com.nexomc.nexo.utils.logs.Logs

/**
 * The compatibility providers for other plug-ins, created when their plug-in is enabled and disabled with it.
 */
object CompatibilitiesManager {
    /** Known plug-ins by name, each with how to create its provider. */
    private val providers = mapOf<String, () -> CompatibilityProvider<*>>(
        "WorldGuard" to ::WorldGuardCompatibility,
    )
    private val active = mutableMapOf<String, CompatibilityProvider<*>>()

    /** Enables the providers of the known plug-ins that are already enabled. */
    fun enableCompatibilities() {
        providers.keys.filter(PluginUtils::isEnabled).forEach(::enableCompatibility)
    }

    fun enableCompatibility(pluginName: String): Boolean {
        val create = providers[pluginName] ?: return false
        if (pluginName in active) return true
        return runCatching {
            active[pluginName] = create().apply { enable(pluginName) }
            Logs.logSuccess("Enabled compatibility with $pluginName")
        }.onFailure { Logs.logError("Could not enable compatibility with $pluginName: ${it.message}") }.isSuccess
    }

    fun disableCompatibility(pluginName: String): Boolean {
        val provider = active.remove(pluginName) ?: return false
        provider.disable()
        return true
    }

    fun disableCompatibilities() {
        active.keys.toList().forEach(::disableCompatibility)
    }
}
