// Stand-in for Paper's PaperPlayerConfigurationConnection: a player's connection while it configures, before the join.
package io.papermc.paper.connection;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;

public class PaperPlayerConfigurationConnection extends PaperCommonConnection<ServerCommonPacketListenerImpl> implements PlayerConfigurationConnection {
    private final PlayerProfile profile;
    private final ClientInformation clientInformation;

    public PaperPlayerConfigurationConnection(ServerCommonPacketListenerImpl handle, PlayerProfile profile, ClientInformation clientInformation) {
        super(handle);
        this.profile = profile;
        this.clientInformation = clientInformation;
    }

    @Override public PlayerProfile getProfile() { return profile; }

    public ClientInformation getClientInformation() { return clientInformation; }

    /** The player behind the connection; its packs go out through the same channel. */
    @Override public net.kyori.adventure.audience.Audience getAudience() { return handle.connection.getPlayer().getBukkitEntity(); }
}
