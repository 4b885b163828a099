// Stand-in for the server's SignedMessageBody: the signed text of a chat message.
package net.minecraft.network.chat;

public final class SignedMessageBody {
    private SignedMessageBody() {}

    public record Packed(String content) {}
}
