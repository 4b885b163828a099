// Stand-in for the server's ResourceKey: the key of a registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(MinecraftKey a) {}
