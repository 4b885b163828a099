// Stand-in for CraftBukkit's CraftPlayer: the host's player with an EntityPlayer behind it, whose NetworkManager sits in the player's channel.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import net.minecraft.network.NetworkManager;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.network.PlayerConnection;
import paper.host.HostPlayer;
import paper.host.HostServer;

public class CraftPlayer extends HostPlayer {
    private final EntityPlayer handle = new EntityPlayer(this);

    public CraftPlayer(HostServer server, String name) {
        super(server, name);
        NetworkManager connection = new NetworkManager(channel(), handle);
        handle.c = new PlayerConnection(connection);
        channel().pipeline().addLast("packet_handler", connection);
    }

    public EntityPlayer getHandle() { return handle; }
}
