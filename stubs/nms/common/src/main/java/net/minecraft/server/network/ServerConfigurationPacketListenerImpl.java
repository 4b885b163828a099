// Stand-in for the server's ServerConfigurationPacketListenerImpl: the server side of a connection while it configures, with its queue of tasks.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import org.bukkit.craftbukkit.entity.CraftPlayer;

public class ServerConfigurationPacketListenerImpl extends ServerCommonPacketListenerImpl implements PacketListener {
    private final Queue<Object> configurationTasks = new ArrayDeque<>();
    private final CraftPlayer craftPlayer;

    public ServerConfigurationPacketListenerImpl(Connection connection, CraftPlayer craftPlayer) {
        super(connection);
        this.craftPlayer = craftPlayer;
    }

    public CraftPlayer getCraftPlayer() { return craftPlayer; }
}
