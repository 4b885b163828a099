// Stand-in for the server's ServerLinks: links the server shows, each of a known type or with its own label.
package net.minecraft.server;

import com.mojang.datafixers.util.Either;
import net.minecraft.network.chat.Component;

public final class ServerLinks {
    private ServerLinks() {}

    public enum KnownLinkType { BUG_REPORT, COMMUNITY_GUIDELINES, SUPPORT, STATUS, FEEDBACK, COMMUNITY, WEBSITE, FORUMS, NEWS, ANNOUNCEMENTS }

    public record UntrustedEntry(Either<KnownLinkType, Component> type, String link) {}
}
