// Stand-in for the server's ChatMessageType (Mojang: ChatType): a chat type; a is one bound to a sender's name.
package net.minecraft.network.chat;

public final class ChatMessageType {
    private ChatMessageType() {}

    public record a(int a, IChatBaseComponent b, IChatBaseComponent c) {}
}
