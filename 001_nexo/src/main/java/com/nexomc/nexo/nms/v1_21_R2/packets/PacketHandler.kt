/*
 * Hooks a per-player NexoChannelHandler into the Netty pipeline of the player's network channel
 * and removes it again by its fixed name. Inject is repeatable, and uninject undoes it.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.IPacketHandler
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

class PacketHandler : IPacketHandler {
    override fun inject(player: Player) {
        val channel = (player as CraftPlayer).handle.connection.connection.channel
        val pipeline: ChannelPipeline = channel.pipeline()

        // Remove any earlier copy first so a repeated inject does not fail on the name;
        // runCatching hides the error when none exists.
        runCatching { pipeline.remove("nexo_packet_handler") }
        val nexoChannelHandler = NexoChannelHandler(player)

        pipeline.toMap().keys.forEach {
            if (pipeline[it] is Connection) pipeline.addBefore(it, "nexo_packet_handler", nexoChannelHandler)
        }
    }

    override fun uninject(player: Player) {
        val channel = (player as CraftPlayer).handle.connection.connection.channel
        val pipeline: ChannelPipeline = channel.pipeline()

        // The removal runs as a task on the channel's event loop rather than on the calling
        // thread.
        channel.eventLoop().submit { pipeline.remove("nexo_packet_handler") }
    }

}
