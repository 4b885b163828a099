// Stand-in for the server's MinecraftServer: the one server and its registries.
package net.minecraft.server;

import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerConnectionListener;

public class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    public static MinecraftServer getServer() { return SERVER; }

    /**
     * Always empty here, while the server's holds every loaded registry.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    private final ServerConnectionListener connection = new ServerConnectionListener();

    public ServerConnectionListener getConnection() { return connection; }

    public record ServerResourcePackInfo(UUID id, String url, String hash, boolean isRequired, Component prompt) {}
}
