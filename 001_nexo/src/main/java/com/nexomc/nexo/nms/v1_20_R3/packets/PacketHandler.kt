/*
 * Adds and removes a per-player Netty channel handler named "nexo_packet_handler". inject reaches
 * the player's channel through the CraftBukkit handle and places a new NexoChannelHandler ahead of
 * each NetworkManager entry, and uninject removes it by the same name, so both methods must agree
 * on that key.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.IPacketHandler
import net.minecraft.network.NetworkManager
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer
import org.bukkit.entity.Player

class PacketHandler : IPacketHandler {

    override fun inject(player: Player) {
        val serverPlayer = (player as CraftPlayer).handle
        val channel = serverPlayer.c.c.n
        val pipeline = channel.pipeline()

        // Removing first lets inject run again for the same player without a name clash;
        // runCatching swallows the exception Netty throws when no handler has that name.
        runCatching { pipeline.remove("nexo_packet_handler") }

        val nexoChannelHandler = NexoChannelHandler(player)

        // Inject the custom handler before each NetworkManager handler in the pipeline.
        pipeline.toMap().keys.forEach { handlerName ->
            if (pipeline[handlerName] !is NetworkManager) return@forEach
            // addBefore puts the handler on the head side of that entry, so inbound events reach
            // it before the NetworkManager.
            pipeline.addBefore(handlerName, "nexo_packet_handler", nexoChannelHandler)
        }
    }

    override fun uninject(player: Player) {
        val serverPlayer = (player as CraftPlayer).handle
        val channel = serverPlayer.c.c.n

        val pipeline = channel.pipeline()
        // The removal is queued on the channel's own event loop instead of running on the calling
        // thread, and any failure lands in the returned future, which is not read here.
        channel.eventLoop().submit {
            pipeline.remove("nexo_packet_handler")
        }
    }
}
