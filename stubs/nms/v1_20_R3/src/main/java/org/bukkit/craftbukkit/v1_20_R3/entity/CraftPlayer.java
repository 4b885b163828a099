// Stand-in for CraftBukkit's CraftPlayer: the host's player with an EntityPlayer behind it, whose NetworkManager sits in the player's channel.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.network.PlayerConnection;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import paper.host.HostPlayer;
import paper.host.HostServer;

public class CraftPlayer extends HostPlayer {
    private final EntityPlayer handle;

    public CraftPlayer(HostServer server, String name) {
        super(server, name);
        handle = new EntityPlayer(MinecraftServer.getServer(), ((CraftWorld) getWorld()).getHandle(), new GameProfile(getUniqueId(), name), ClientInformation.a());
        handle.setBukkitEntity(this);
        NetworkManager connection = new NetworkManager(channel(), handle);
        handle.c = new PlayerConnection(connection);
        channel().pipeline().addLast("packet_handler", connection);
    }

    /**
     * Each call first copies the player's location and facing into the handle; CraftBukkit's
     * getHandle just returns the entity.
     */
    public EntityPlayer getHandle() {
        handle.a_(getLocation().getX(), getLocation().getY(), getLocation().getZ());
        handle.a(getLocation().getYaw(), getLocation().getPitch());
        return handle;
    }
}
