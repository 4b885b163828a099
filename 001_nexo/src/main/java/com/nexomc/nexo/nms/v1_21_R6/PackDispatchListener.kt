/*
 * Hooks connection configuration to inject the packet handler and to send the resource pack before
 * the player joins. During async configuration, the pack future is stored per player UUID and the
 * event thread blocks on it. A new configuration or a connection close completes the stored future
 * early, which releases that blocked thread.
 */
package com.nexomc.nexo.nms.v1_21_R6

import com.destroystokyo.paper.event.player.PlayerConnectionCloseEvent
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.nms.v1_21_R6.packets.PacketHandler
import io.papermc.paper.connection.PaperPlayerConfigurationConnection
import io.papermc.paper.event.connection.configuration.AsyncPlayerConnectionConfigureEvent
import io.papermc.paper.event.connection.configuration.PlayerConnectionInitialConfigureEvent
import io.papermc.paper.event.connection.configuration.PlayerConnectionReconfigureEvent
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import java.util.UUID
import java.util.concurrent.CompletableFuture
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

class PackDispatchListener(val packetHandler: PacketHandler) : Listener {
    /**
     * Every access synchronizes on this map because configuration and close events can arrive from
     * different threads.
     */
    private val futures = Object2ObjectOpenHashMap<UUID, CompletableFuture<Void?>>()
    @EventHandler
    fun PlayerConnectionInitialConfigureEvent.onInitialize() {
        // The connection is cast to Paper's implementation so the handler can reach its channel.
        if (!Settings.DISABLE_NETTY_INJECT.toBool()) packetHandler.inject(connection as PaperPlayerConfigurationConnection)
    }

    @EventHandler
    fun AsyncPlayerConnectionConfigureEvent.onInitialConfig() {
        if (!Settings.PACK_SEND_PRE_JOIN.toBool() || !NexoPlugin.instance().packServer().isPackUploaded()) return
        // Without a profile UUID the pack is not sent at this stage.
        val uuid = connection.profile.getId() ?: return

        try {
            // Completing a leftover future from an earlier configuration unblocks any thread still
            // waiting on it.
            synchronized(futures) { futures.remove(uuid) }?.complete(null)
        } catch (ignored: Exception) {
        }

        val pack = NexoPlugin.instance().packServer().sendPack(connection, false)
        if (pack != null) {
            // put returns the previous future for this UUID, and it is completed as well, so only
            // the new future stays pending.
            synchronized(futures) { futures.put(uuid, pack) }?.complete(null)
            // join keeps the connection in configuration until the pack future completes, whether
            // by the client's response or by onClose.
            pack.join()
        }
    }

    @EventHandler
    fun PlayerConnectionReconfigureEvent.onReconfig() {
        if (!Settings.PACK_SEND_PRE_JOIN.toBool() || !NexoPlugin.instance().packServer().isPackUploaded()) return
        // Reconfiguration sends the pack without storing or waiting on its future.
        NexoPlugin.instance().packServer().sendPack(connection, true)
    }

    @EventHandler
    fun PlayerConnectionCloseEvent.onClose() {
        try {
            // Completing the stored future releases a join still blocked in onInitialConfig for
            // this player.
            synchronized(futures) { futures.remove(playerUniqueId) }?.complete(null)
        } catch (ignored: Exception) {
        }
    }
}
