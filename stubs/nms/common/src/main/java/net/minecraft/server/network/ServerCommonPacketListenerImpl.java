// Stand-in for the server's ServerCommonPacketListenerImpl: the server side of a connection in any phase.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public class ServerCommonPacketListenerImpl {
    public final Connection connection;

    public ServerCommonPacketListenerImpl(Connection connection) { this.connection = connection; }

    public void send(Packet<?> packet) { connection.send(packet); }
}
