// Stand-in for the server's ClientboundSystemChatPacket: a system message, in chat or above the hotbar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements ClientboundPacket {
    @Override public String toString() { return content.toString(); }
}
