// Stand-in for the server's DataWatcherObject (Mojang: EntityDataAccessor): an entity data slot a() of serializer b().
package net.minecraft.network.syncher;

public record DataWatcherObject<T>(int a, DataWatcherSerializer<T> b) {}
