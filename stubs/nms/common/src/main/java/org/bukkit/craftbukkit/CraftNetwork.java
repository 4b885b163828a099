// Stand-in for how the server connects players, as the host's hook: each player is a CraftPlayer whose channel ends in the server's Connection handler, and messages go out as system-chat packets.
package org.bukkit.craftbukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.adventure.PaperAdventure;
import io.papermc.paper.connection.PaperPlayerConfigurationConnection;
import io.papermc.paper.connection.PlayerConfigurationConnection;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.block.data.CraftBlockData;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import paper.host.HostNetwork;
import paper.host.HostPlayer;
import paper.host.HostServer;
import paper.host.HostWorld;

public class CraftNetwork implements HostNetwork {
    @Override public HostWorld world(String name) { return new CraftWorld(name); }

    @Override public HostPlayer player(HostServer server, String name) { return new CraftPlayer(server, name); }

    @Override public PlayerConfigurationConnection configuration(HostPlayer player) {
        CraftPlayer craftPlayer = (CraftPlayer) player;
        PlayerProfile profile = new PlayerProfile() {
            @Override public UUID getId() { return player.getUniqueId(); }

            @Override public String getName() { return player.getName(); }
        };
        return new PaperPlayerConfigurationConnection(craftPlayer.getHandle().connection, profile, craftPlayer.getHandle().clientInformation());
    }

    @Override public Object systemChat(Component message) { return new ClientboundSystemChatPacket(PaperAdventure.asVanilla(message), false); }

    @Override public BlockData blockData(BlockData hostData) { return hostData instanceof CraftBlockData ? hostData : new CraftBlockData(hostData); }
}
