// Stand-in for the server's MinecraftServer: the one running server.
package net.minecraft.server;

public class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    public static MinecraftServer getServer() { return SERVER; }
}
