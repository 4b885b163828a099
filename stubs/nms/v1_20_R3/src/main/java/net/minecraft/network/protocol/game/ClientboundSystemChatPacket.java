// Stand-in for the server's ClientboundSystemChatPacket: a system message a(), in chat or above the hotbar (d()).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(IChatBaseComponent a, boolean d) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return String.valueOf(a); }
}
