// Stand-in for the server's DataWatcher (Mojang: SynchedEntityData): b is one value of an entity's data, id a(), serializer b(), value c().
package net.minecraft.network.syncher;

public final class DataWatcher {
    private DataWatcher() {}

    public record b<T>(int a, DataWatcherSerializer<T> b, T c) {}
}
