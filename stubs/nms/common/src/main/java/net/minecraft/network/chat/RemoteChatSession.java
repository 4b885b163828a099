// Stand-in for the server's RemoteChatSession: a player's chat signing session.
package net.minecraft.network.chat;

import java.util.UUID;

public final class RemoteChatSession {
    private RemoteChatSession() {}

    public record Data(UUID sessionId) {}
}
