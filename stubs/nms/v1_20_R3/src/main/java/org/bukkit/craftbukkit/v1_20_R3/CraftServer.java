// Stand-in for CraftBukkit's CraftServer: the Bukkit server with the Minecraft server behind it. The host's server is not one.
package org.bukkit.craftbukkit.v1_20_R3;

import net.minecraft.server.MinecraftServer;

public abstract class CraftServer {
    public MinecraftServer getServer() { return MinecraftServer.getServer(); }
}
