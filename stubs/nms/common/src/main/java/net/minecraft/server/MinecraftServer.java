// Stand-in for the server's MinecraftServer: the one server and its registries.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;

public class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    public static MinecraftServer getServer() { return SERVER; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
}
