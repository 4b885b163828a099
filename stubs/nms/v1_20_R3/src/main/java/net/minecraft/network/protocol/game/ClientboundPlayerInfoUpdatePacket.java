// Stand-in for the server's ClientboundPlayerInfoUpdatePacket: changes to the tab list: actions a(), entries d().
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<a> a, List<b> d) implements Packet<PacketListenerPlayOut> {
    /** The players' entries, for the given actions. */
    public ClientboundPlayerInfoUpdatePacket(EnumSet<a> actions, Collection<EntityPlayer> players) {
        this(actions, players.stream().map(p -> new b(p.cw(), p.cq, true, 0, null, null, null)).toList());
    }

    /** The parts of an entry that change. */
    public enum a { a, b, c, d, e, f }

    /** One entry: uuid a(), profile b(), listed c(), latency d(), game mode e(), display name f() (nullable), chat session g(). */
    public record b(UUID a, GameProfile b, boolean c, int d, Object e, IChatBaseComponent f, Object g) {}
}
