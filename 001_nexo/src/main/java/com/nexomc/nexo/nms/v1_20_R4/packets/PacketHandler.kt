/*
 * Puts a NexoChannelHandler for the player into its Netty pipeline, just before the Connection
 * handler, and later removes it by name.
 */
package com.nexomc.nexo.nms.v1_20_R4.packets

import com.nexomc.nexo.nms.IPacketHandler
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

class PacketHandler : IPacketHandler {
 override fun inject(player: Player) {
  val pipeline: ChannelPipeline = (player as CraftPlayer).handle.connection.connection.channel.pipeline()

  // Clears any earlier handler with this name first, because Netty's addBefore rejects a duplicate
  // name.
  kotlin.runCatching { pipeline.remove("nexo_packet_handler") }
  val nexoChannelHandler = NexoChannelHandler(player)

  for (it in pipeline.toMap()) {
   if (pipeline[it.key] is Connection) pipeline.addBefore(it.key, "nexo_packet_handler", nexoChannelHandler)
  }
 }

 override fun uninject(player: Player) {
  val channel = (player as CraftPlayer).handle.connection.connection.channel
  val pipeline: ChannelPipeline = channel.pipeline()
  // The removal runs on the channel's event loop, so the pipeline change happens on the channel's
  // own thread.
  channel.eventLoop().submit { pipeline.remove("nexo_packet_handler") }
 }
}
