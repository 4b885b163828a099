// Stand-in for the server's ClientboundSetSubtitleTextPacket: a subtitle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetSubtitleTextPacket(Component text) implements ClientboundPacket {}
