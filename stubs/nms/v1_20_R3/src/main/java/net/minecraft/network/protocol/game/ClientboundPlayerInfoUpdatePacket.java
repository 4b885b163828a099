// Stand-in for the server's ClientboundPlayerInfoUpdatePacket: changes to the tab list: actions a(), entries d().
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<a> a, List<b> d) implements Packet<PacketListenerPlayOut> {
    /** The parts of an entry that change. */
    public enum a { a, b, c, d, e, f }

    /** One entry: uuid a(), profile b(), listed c(), latency d(), game mode e(), display name f() (nullable), chat session g(). */
    public record b(UUID a, GameProfile b, boolean c, int d, Object e, IChatBaseComponent f, Object g) {}
}
