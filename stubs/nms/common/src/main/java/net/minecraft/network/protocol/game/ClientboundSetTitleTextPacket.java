// Stand-in for the server's ClientboundSetTitleTextPacket: a title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) implements ClientboundPacket {}
