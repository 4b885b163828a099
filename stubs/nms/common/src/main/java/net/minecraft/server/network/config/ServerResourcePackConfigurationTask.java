// Stand-in for the server's ServerResourcePackConfigurationTask: a configuration step that sends a resource pack.
package net.minecraft.server.network.config;

import net.minecraft.server.MinecraftServer;

public record ServerResourcePackConfigurationTask(MinecraftServer.ServerResourcePackInfo info) {}
