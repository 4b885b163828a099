/*
 * Adds and removes a per-player Netty handler named nexo_packet_handler in the pipeline of the
 * player's connection.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.IPacketHandler
import io.netty.channel.Channel
import net.minecraft.network.Connection
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

class PacketHandler : IPacketHandler {
    override fun inject(player: Player) {
        val connection = (player as CraftPlayer).handle.connection.connection
        val channel: Channel = connection.channel
        val pipeline = channel.pipeline()
        // A handler left by an earlier inject is dropped first; runCatching absorbs the error
        // Netty raises when that name is absent.
        runCatching { pipeline.remove("nexo_packet_handler") }
        val channelHandler = NexoChannelHandler(player)
        // Insert our handler in front of the vanilla connection handler
        pipeline.toMap().keys.forEach { name ->
            if (pipeline[name] is Connection) pipeline.addBefore(name, "nexo_packet_handler", channelHandler)
        }
    }

    override fun uninject(player: Player) {
        val connection = (player as CraftPlayer).handle.connection.connection
        val channel: Channel = connection.channel
        val pipeline = channel.pipeline()
        // Removal is queued on the channel's event loop, so it runs on the channel's own thread,
        // possibly after this call returns.
        channel.eventLoop().submit { pipeline.remove("nexo_packet_handler") }
    }
}
