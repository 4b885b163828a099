// Stand-in for how the server connects players, as the host's hook: each player is a CraftPlayer whose channel ends in the server's NetworkManager, and messages go out as system-chat packets.
package org.bukkit.craftbukkit.v1_20_R3;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.adventure.PaperAdventure;
import io.papermc.paper.connection.PlayerConfigurationConnection;
import java.util.UUID;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_20_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import paper.host.HostNetwork;
import paper.host.HostPlayer;
import paper.host.HostServer;
import paper.host.HostWorld;

public class CraftNetwork implements HostNetwork {
    @Override public HostWorld world(String name) { return new CraftWorld(name); }

    @Override public HostPlayer player(HostServer server, String name) { return new CraftPlayer(server, name); }

    @Override public PlayerConfigurationConnection configuration(HostPlayer player) {
        PlayerProfile profile = new PlayerProfile() {
            @Override public UUID getId() { return player.getUniqueId(); }

            @Override public String getName() { return player.getName(); }
        };
        return new PlayerConfigurationConnection() {
            @Override public PlayerProfile getProfile() { return profile; }

            @Override public Audience getAudience() { return player; }
        };
    }

    @Override public Object systemChat(Component message) { return new ClientboundSystemChatPacket(PaperAdventure.asVanilla(message), false); }

    @Override public BlockData blockData(BlockData hostData) { return hostData instanceof CraftBlockData ? hostData : new CraftBlockData(hostData); }
}
