/*
 * Queues Nexo's resource pack for a player while they are still in the configuration phase, before
 * they come online. When the player-links event fires, it finds that player's configuration
 * listener among the server's connections. It then builds a resource-pack configuration task from
 * the pack server's info and appends it to the listener's private task queue. The queue field is
 * looked up by reflection once, in the companion; if that lookup fails, nothing is queued.
 */
package com.nexomc.nexo.nms.v1_21_R1

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.pack.server.NexoPackServer
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.printOnFailure
import io.papermc.paper.adventure.PaperAdventure
import net.minecraft.server.MinecraftServer
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl
import net.minecraft.server.network.config.ServerResourcePackConfigurationTask
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerLinksSendEvent
import java.lang.reflect.Field
import java.util.Queue

class PackDispatchListener : Listener {
    @EventHandler
    fun onSendLinks(event: PlayerLinksSendEvent) {
        // A player who is already online is past configuration, so only pre-join players with an
        // uploaded pack continue.
        if (event.player.isOnline || !Settings.PACK_SEND_PRE_JOIN.toBool() || !NexoPlugin.instance().packServer().isPackUploaded()) return
        val configurationPacketListener = MinecraftServer.getServer().connection.connections
            .mapNotNull { it.packetListener }
            .filterIsInstance<ServerConfigurationPacketListenerImpl>()
            .find { it.craftPlayer.uniqueId == event.player.uniqueId } ?: return

        val packServer = NexoPlugin.instance().packServer().takeIf { it.isPackUploaded() } ?: return
        val info = packServer.packInfo() ?: return
        // The pack is forced only when the server setting requires it and the player lacks the
        // bypass permission.
        val mandatory = NexoPackServer.mandatory && !event.player.hasPermission("nexo.resourcepack.bypass")

        val task = ServerResourcePackConfigurationTask(
            MinecraftServer.ServerResourcePackInfo(
                info.id(),
                info.uri().toString(),
                info.hash(),
                mandatory,
                PaperAdventure.asVanilla(NexoPackServer.prompt)
            )
        )
        // If the reflected field is null or its value is not a Queue, tasks is null and the add is
        // skipped without a warning.
        val tasks = configurationTasks?.get(configurationPacketListener) as? Queue<Any>
        runCatching {
            tasks?.add(task)
        }.onFailure {
            Logs.logWarn("Failed to send Nexo ResourcePack in Pre-Join state for ${event.player.name}, will send normally...")
            if (Settings.DEBUG.toBool()) it.printStackTrace()
        }
    }

    companion object {
        // Queue of pending configuration tasks, accessed reflectively to inject the pack task
        private val configurationTasks: Field? = runCatching {
            ServerConfigurationPacketListenerImpl::class.java.getDeclaredField("configurationTasks")
                .apply { isAccessible = true }
        }.printOnFailure().getOrNull()
    }
}
