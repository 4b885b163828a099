// Stand-in for the server's ClientboundSetActionBarTextPacket: the action bar text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetActionBarTextPacket(Component text) implements ClientboundPacket {}
