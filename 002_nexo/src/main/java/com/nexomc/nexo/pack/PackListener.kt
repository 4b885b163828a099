/*
 * Sends the resource pack and proxy data when players join, and clears per-player dispatch state
 * when they disconnect. Bukkit runs join handlers from lower to higher priority, so the pack is
 * sent at NORMAL, selections sync at HIGH, and proxy data goes out last at HIGHEST.
 */
package com.nexomc.nexo.pack

import com.destroystokyo.paper.event.player.PlayerConnectionCloseEvent
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.pack.multipack.PlayerPackData
import com.nexomc.nexo.proxy.ProxyHelpers
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.VersionUtil

import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent

class PackListener : Listener {

    @EventHandler(priority = EventPriority.HIGH)
    fun onSyncMultipackSelections(event: PlayerJoinEvent) {
        PlayerPackData.syncSelections(event.player)
    }

    @EventHandler(priority = EventPriority.NORMAL)
    fun onPlayerConnect(event: PlayerJoinEvent) {
        // Skips if neither send mode is on, if pre-join sending is on at 1.21.7 or later, or if
        // only pre-join is on and the player already has a pack.
        if (!Settings.PACK_SEND_ON_JOIN.toBool() && !Settings.PACK_SEND_PRE_JOIN.toBool()) return
        else if (Settings.PACK_SEND_PRE_JOIN.toBool() && VersionUtil.atleast("1.21.7")) return
        else if (!Settings.PACK_SEND_ON_JOIN.toBool() && Settings.PACK_SEND_PRE_JOIN.toBool() && event.player.hasResourcePack()) return

        // The delay is in seconds and is scaled by 20 to ticks, so 3 waits 60 ticks; the -1
        // fallback, like zero, sends at once.
        val delay = Settings.PACK_SEND_DELAY.toInt(-1)
        if (delay <= 0) NexoPlugin.instance().packServer().sendPack(event.player)
        else SchedulerUtils.runAtEntityLater(event.player, delay * 20L) {
            NexoPlugin.instance().packServer().sendPack(event.player)
        }
    }

    @EventHandler
    fun onClose(event: PlayerConnectionCloseEvent) {
        NexoPlugin.instance().multipackManager().forgetDispatched(event.playerUniqueId)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun firstJoinProxy(event: PlayerJoinEvent) {
        // Acts only when the joining player is the only one online, then sends the data two ticks
        // later.
        if (Bukkit.getOnlinePlayers().size != 1) return

        SchedulerUtils.runTaskLater(2L) {
            ProxyHelpers.sendProxyPackData()
            ProxyHelpers.sendProxyGlyphData()
        }
    }
}
