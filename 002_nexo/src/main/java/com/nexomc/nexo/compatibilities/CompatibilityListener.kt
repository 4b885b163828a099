/*
 * Passes each server plugin enable or disable event, by plugin name, to CompatibilitiesManager. On
 * disable it also removes what that plugin registered with NexoItems and NexoFurniture.
 */
package com.nexomc.nexo.compatibilities

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.NexoItems
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.server.PluginDisableEvent
import org.bukkit.event.server.PluginEnableEvent

class CompatibilityListener: Listener {
    @EventHandler
    fun onPluginEnable(event: PluginEnableEvent) {
        CompatibilitiesManager.enableCompatibility(event.plugin.name)
    }

    @EventHandler
    fun onPluginDisable(event: PluginDisableEvent) {
        CompatibilitiesManager.disableCompatibility(event.plugin.name)

        // These cleanup calls take the Plugin object itself rather than its name.
        NexoItems.unregisterExternalItems(event.plugin)
        NexoFurniture.unregisterItemOverrides(event.plugin)
        NexoFurniture.unregisterTextOverrides(event.plugin)
    }
}
