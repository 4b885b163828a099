// Stand-in for the server's SignedMessageBody: a is its packed form, whose a() is the message text.
package net.minecraft.network.chat;

public final class SignedMessageBody {
    private SignedMessageBody() {}

    public record a(String a) {}
}
