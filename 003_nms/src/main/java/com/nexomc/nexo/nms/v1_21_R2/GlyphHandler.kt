/*
 * Rewrites the text of outgoing title, subtitle, action bar, container-title and scoreboard-score
 * packets so glyph markup is replaced before the client receives it. The constructor registers a
 * Paper channel-initialize listener that inserts a Netty handler into each new connection's
 * pipeline, and every write through that handler goes to handlePacket. Matching packets have their
 * text converted to Adventure, passed to GlyphHandlers.transformGlyphs with the player's locale,
 * and converted back, while every other packet passes through unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R2

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.IGlyphHandler
import com.nexomc.nexo.utils.AdventureUtils
import com.nexomc.nexo.utils.VersionUtil
import com.nexomc.nexo.utils.logs.Logs
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import io.papermc.paper.adventure.PaperAdventure
import io.papermc.paper.network.ChannelInitializeListenerHolder
import java.util.Locale
import java.util.Optional
import net.minecraft.network.NetworkManager
import net.minecraft.network.chat.IChatBaseComponent
import net.minecraft.network.chat.contents.LiteralContents
import net.minecraft.network.chat.numbers.BlankFormat
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow
import net.minecraft.network.protocol.game.PacketPlayOutScoreboardScore

class GlyphHandler : IGlyphHandler {

    init {
        // The hasListener check stops a second instance from registering the same key again; on
        // Paper that case installs and logs nothing.
        if (VersionUtil.isPaperServer && !ChannelInitializeListenerHolder.hasListener(GlyphHandlers.GLYPH_HANDLER_KEY)) {
            // Use a Netty pipeline to intercept and edit the packets for each bukkit player
            ChannelInitializeListenerHolder.addListener(GlyphHandlers.GLYPH_HANDLER_KEY) { channel ->
                channel.pipeline().addBefore("packet_handler", GlyphHandlers.GLYPH_HANDLER_KEY.asString(), object : ChannelDuplexHandler() {
                    // Looked up once per channel, when the handler is created, and reused for
                    // every later write on it.
                    private val connection = channel.pipeline()["packet_handler"] as NetworkManager

                    override fun write(ctx: ChannelHandlerContext, packet: Any, promise: ChannelPromise) {
                        // The original promise travels with the replacement packet, so the writer
                        // still learns whether the write succeeded or failed.
                        ctx.write(handlePacket(packet, connection), promise)
                    }
                })
            }
        } else if (!VersionUtil.isPaperServer) {
            // Off Paper only these messages are emitted and no packet is ever rewritten.
            Logs.logError("GlyphHandler is not supported on Spigot-Servers...")
            Logs.logWarn("It is heavily recommended to upgrade to a Paper-Server to unlock the full potential of Nexo")
        }
    }

    /**
     * Resolved for each transformed packet rather than cached, so a client locale change applies
     * from the next packet on.
     */
    private fun locale(connection: NetworkManager) = connection.getPlayer().bukkitEntity.locale()

    private fun transformGlyphs(component: IChatBaseComponent, locale: Locale? = null): IChatBaseComponent {
        val adventure = when {
            // The literal string is reparsed as MiniMessage instead of being converted
            // structurally, so tags typed as raw text become formatting before glyphs are
            // replaced.
            component.b() is LiteralContents.a && component.a().g() && component.c().isEmpty() ->
                AdventureUtils.MINI_MESSAGE.deserialize((component.b() as LiteralContents.a).b())
            // Empty root component: transform each sibling separately and rebuild
            component.b() == LiteralContents.c -> return IChatBaseComponent.i().apply {
                // Each sibling recurses through the same three branches and is appended in its
                // original order.
                component.c().map { transformGlyphs(it, locale) }.forEach { b(it) }
            }

            else -> PaperAdventure.asAdventure(component)
        }

        return GlyphHandlers.transformGlyphs(adventure, locale).let(PaperAdventure::asVanilla)
    }

    /**
     * Matching packets are rebuilt as new instances rather than changed in place; for scores, the
     * optional display text is transformed and, when HIDE_SCOREBOARD_NUMBERS is on, the number
     * format becomes BlankFormat.a whatever the packet held.
     */
    internal fun handlePacket(packet: Any, connection: NetworkManager) = when (packet) {
        is ClientboundSetTitleTextPacket -> ClientboundSetTitleTextPacket(transformGlyphs(packet.b(), locale(connection)))
        is ClientboundSetSubtitleTextPacket -> ClientboundSetSubtitleTextPacket(transformGlyphs(packet.b(), locale(connection)))
        is ClientboundSetActionBarTextPacket -> ClientboundSetActionBarTextPacket(transformGlyphs(packet.b(), locale(connection)))
        is PacketPlayOutOpenWindow -> PacketPlayOutOpenWindow(packet.b(), packet.e(), transformGlyphs(packet.f(), locale(connection)))
        is PacketPlayOutScoreboardScore -> PacketPlayOutScoreboardScore(
            packet.b(),
            packet.e(),
            packet.f(),
            packet.g().map { transformGlyphs(it, locale(connection)) },
            if (Settings.HIDE_SCOREBOARD_NUMBERS.toBool()) Optional.of(BlankFormat.a)
            else packet.h()
        )

        else -> packet
    }
}
