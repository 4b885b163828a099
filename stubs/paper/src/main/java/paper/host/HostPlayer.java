// The host's player: no client, a Netty EmbeddedChannel as its connection; what the server sends it comes out of the channel and is printed.
package paper.host;

import io.netty.channel.embedded.EmbeddedChannel;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class HostPlayer extends HostEntity implements Player {
    private final HostServer server;
    private final String name;
    private final EmbeddedChannel channel = new EmbeddedChannel();
    private boolean op;

    HostPlayer(HostServer server, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), new Location(server.getWorlds().get(0), 0.5, 64, 0.5), 0.6, 1.8);
        this.server = server;
        this.name = name;
    }

    public EmbeddedChannel channel() { return channel; }

    /** Sends a message to the client through the channel and prints what comes out at the client's end. */
    public void send(Object packet) {
        channel.writeOutbound(packet);
        for (Object out; (out = channel.readOutbound()) != null; ) server.print("[" + name + " <-] " + (out instanceof Component c ? HostServer.plain(c) : out));
    }

    @Override public String getName() { return name; }

    @Override public void sendMessage(String message) { send(Component.text(message)); }

    @Override public void sendMessage(Component message) { send(message); }

    @Override public boolean hasPermission(String permission) { return server.getPluginManager().permissionDefault(permission, op); }

    @Override public boolean isOp() { return op; }

    @Override public void setOp(boolean op) { this.op = op; }
}
