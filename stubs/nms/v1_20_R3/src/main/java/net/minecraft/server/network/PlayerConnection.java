// Stand-in for the server's PlayerConnection (Mojang: ServerGamePacketListenerImpl): the server side of a player's game connection.
package net.minecraft.server.network;

import net.minecraft.network.NetworkManager;

public class PlayerConnection {
    public final NetworkManager c;

    public PlayerConnection(NetworkManager connection) { this.c = connection; }
}
