// Stand-in for the server's DataWatcherSerializer (Mojang: EntityDataSerializer): how one type of entity data is written; a(id) makes an accessor.
package net.minecraft.network.syncher;

public interface DataWatcherSerializer<T> {
    default DataWatcherObject<T> a(int id) { return new DataWatcherObject<>(id, this); }
}
