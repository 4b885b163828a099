/*
 * Adds and removes a per-player NexoChannelHandler in the player's Netty pipeline, registered
 * under the name "nexo_packet_handler" and placed before the server's Connection handler.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.nms.IPacketHandler
import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

class PacketHandler : IPacketHandler {
    override fun inject(player: Player) {
        val channel: Channel = (player as CraftPlayer).handle.connection.connection.channel
        val pipeline: ChannelPipeline = channel.pipeline()
        // Clears any handler already under this name so a second inject does not fail on a
        // duplicate name; the error when none exists is swallowed.
        runCatching {
            pipeline.remove("nexo_packet_handler")
        }
        val nexoChannelHandler = NexoChannelHandler(player)

        for (element in pipeline.toMap().keys) {
            if (pipeline[element] is Connection) {
                pipeline.addBefore(element, "nexo_packet_handler", nexoChannelHandler)
            }
        }
    }

    override fun uninject(player: Player) {
        val channel: Channel = (player as CraftPlayer).handle.connection.connection.channel
        val pipeline: ChannelPipeline = channel.pipeline()

        // Removal is queued on the channel's event loop, so it runs in order with other pipeline
        // work on that thread.
        channel.eventLoop().submit<Any> { pipeline.remove("nexo_packet_handler") };
    }
}
