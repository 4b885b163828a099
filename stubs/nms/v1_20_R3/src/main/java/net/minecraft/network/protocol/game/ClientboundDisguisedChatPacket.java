// Stand-in for the server's ClientboundDisguisedChatPacket: a chat message without signature: content a(), bound chat type d().
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.ChatMessageType;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public record ClientboundDisguisedChatPacket(IChatBaseComponent a, ChatMessageType.a d) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return String.valueOf(a); }
}
