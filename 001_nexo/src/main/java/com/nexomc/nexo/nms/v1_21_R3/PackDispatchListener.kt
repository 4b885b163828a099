/*
 * Sends the resource pack during the configuration phase, before the player joins the world. When
 * PlayerLinksSendEvent fires for a player who is not yet online, the handler finds that player's
 * vanilla configuration listener among the server's connections by UUID. It builds pack info from
 * the plugin's pack server and appends a pack task to the listener's private task queue. That
 * queue's field is looked up once by reflection.
 */
package com.nexomc.nexo.nms.v1_21_R3

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.pack.server.NexoPackServer
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.printOnFailure

import io.papermc.paper.adventure.PaperAdventure

import java.lang.reflect.Field
import java.util.Queue

import net.minecraft.server.MinecraftServer
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl
import net.minecraft.server.network.config.ServerResourcePackConfigurationTask

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerLinksSendEvent

class PackDispatchListener : Listener {
    companion object {
        // Pending configuration-phase tasks, accessed reflectively to queue the pack before join
        private val configurationTasks: Field? = runCatching {
            ServerConfigurationPacketListenerImpl::class.java.getDeclaredField("configurationTasks").apply { isAccessible = true }
        }.printOnFailure().getOrNull()
    }

    @EventHandler
    fun onSendLinks(event: PlayerLinksSendEvent) {
        // All three conditions must hold: the player is still configuring, pre-join sending is
        // enabled, and a pack is uploaded. Otherwise the event is ignored.
        if (!event.player.isOnline && Settings.PACK_SEND_PRE_JOIN.toBool() && NexoPlugin.instance().packServer().isPackUploaded()) {
            val connections = MinecraftServer.getServer().connection.connections
            val packetListeners = connections.mapNotNull { it.packetListener }
            val listeners = packetListeners.filterIsInstance<ServerConfigurationPacketListenerImpl>()
            val configPacketListener = listeners.firstOrNull { it.craftPlayer.uniqueId == event.player.uniqueId } ?: return
            val packInfo = NexoPlugin.instance().packServer().takeIf { it.isPackUploaded() }?.packInfo() ?: return

            // A player with the bypass permission gets a non-mandatory pack even when the server
            // marks it mandatory.
            val mandatory = NexoPackServer.mandatory && !event.player.hasPermission("nexo.resourcepack.bypass")
            val task = ServerResourcePackConfigurationTask(MinecraftServer.ServerResourcePackInfo(packInfo.id(), packInfo.uri().toString(), packInfo.hash(), mandatory, PaperAdventure.asVanilla(NexoPackServer.prompt)))
            // If the reflective lookup failed, both the field and tasks are null, so no task is
            // added and no warning is logged.
            val tasks = configurationTasks?.get(configPacketListener) as? Queue<Any>
            runCatching {
                tasks?.add(task)
            }.onFailure {
                Logs.logWarn("Failed to send Nexo ResourcePack in Pre-Join state for ${event.player.name}, will send normally...")
                if (Settings.DEBUG.toBool()) it.printStackTrace()
            }
        }
    }
}
