// Stand-in for CraftBukkit's CraftPlayer: the host's player with a ServerPlayer behind it, whose Connection sits in the player's channel.
package org.bukkit.craftbukkit.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.bukkit.craftbukkit.CraftWorld;
import paper.host.HostPlayer;
import paper.host.HostServer;

public class CraftPlayer extends HostPlayer {
    private final ServerPlayer handle;

    public CraftPlayer(HostServer server, String name) {
        super(server, name);
        handle = new ServerPlayer(MinecraftServer.getServer(), ((CraftWorld) getWorld()).getHandle(), new GameProfile(getUniqueId(), name), ClientInformation.createDefault());
        handle.setBukkitEntity(this);
        Connection connection = new Connection(channel(), handle);
        handle.connection = new ServerGamePacketListenerImpl(connection);
        channel().pipeline().addLast("packet_handler", connection);
    }

    public ServerPlayer getHandle() {
        // Unlike CraftBukkit's getHandle, which only returns the entity, this stub first copies
        // the host player's position and rotation onto the handle.
        handle.setPos(getLocation().getX(), getLocation().getY(), getLocation().getZ());
        handle.setRot(getLocation().getYaw(), getLocation().getPitch());
        return handle;
    }
}
