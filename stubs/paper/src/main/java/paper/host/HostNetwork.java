// The host's hook for a server version's internals: a version jar on the class path provides one (a service) so players get the server's connection handler in their channel.
package paper.host;

import io.papermc.paper.connection.PlayerConfigurationConnection;
import java.util.ServiceLoader;
import net.kyori.adventure.text.Component;

public interface HostNetwork {
    /** The one on the class path, or null when none is. */
    static HostNetwork find() { return ServiceLoader.load(HostNetwork.class).findFirst().orElse(null); }

    /** A world, of the version's own world type. */
    HostWorld world(String name);

    /** A player whose channel's pipeline holds the server's connection handler. */
    HostPlayer player(HostServer server, String name);

    /** The connection of a joining player while it configures, handed to the configuration events. */
    PlayerConfigurationConnection configuration(HostPlayer player);

    /** What the server writes to a player's channel for a system message. */
    Object systemChat(Component message);

    /** The block data the server hands out for the host's own (createBlockData, a block's data): the version's, with its block state behind. */
    default org.bukkit.block.data.BlockData blockData(org.bukkit.block.data.BlockData hostData) { return hostData; }
}
