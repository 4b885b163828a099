// Stand-in for the server's ServerConnectionListener: the open connections.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.Connection;

public class ServerConnectionListener {
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
}
