/*
 * Installs and removes a per-player Netty handler named "nexo_packet_handler" just ahead of the
 * Minecraft Connection handler in a channel pipeline. inject(connection) reaches the channel
 * through the reflected "handle" field and builds a NexoChannelHandler from the profile UUID and
 * client locale. It then drops any earlier copy and adds the new one. uninject removes it by name,
 * while the Player overload of inject does nothing.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets

import com.nexomc.nexo.nms.IPacketHandler
import io.netty.channel.ChannelHandler
import io.papermc.paper.connection.PaperCommonConnection
import io.papermc.paper.connection.PaperPlayerConfigurationConnection
import java.lang.reflect.Field
import java.util.Locale
import net.kyori.adventure.translation.Translator
import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

class PacketHandler : IPacketHandler {

    /**
     * Reads the private field through handleMethod; the cast throws if the stored object is not a
     * ServerCommonPacketListenerImpl.
     */
    fun getHandle(connection: PaperPlayerConfigurationConnection): ServerCommonPacketListenerImpl {
        return handleMethod[connection] as ServerCommonPacketListenerImpl
    }

    override fun inject(player: Player) {}
    fun inject(connection: PaperPlayerConfigurationConnection) {
        val pipeline = getHandle(connection).connection.channel.pipeline()
        // Falls back to English when the client language string cannot be parsed.
        val locale = Translator.parseLocale(connection.clientInformation.language()) ?: Locale.ENGLISH
        val uuid = connection.profile.id!!
        val channelHandler: ChannelHandler = NexoChannelHandler(uuid, locale)
        // Removing first keeps the handler name unique for addBefore; when none exists, the
        // failure is swallowed.
        runCatching { pipeline.remove("nexo_packet_handler") }
        // Iterates a map copy, so inserting the new handler does not disturb the loop.
        for ((key, value) in pipeline.toMap()) {
            if (value !is Connection) continue
            pipeline.addBefore(key, "nexo_packet_handler", channelHandler)
        }
    }

    override fun uninject(player: Player) {
        val channel = (player as CraftPlayer).handle.connection.connection.channel
        val pipeline = channel.pipeline()
        // The removal is queued on the channel's event loop instead of running on the calling
        // thread.
        channel.eventLoop().submit {
            pipeline.remove("nexo_packet_handler")
        }
    }

    companion object {
        val handleMethod: Field = PaperCommonConnection::class.java.getDeclaredField("handle").apply { this.isAccessible = true }
    }
}
