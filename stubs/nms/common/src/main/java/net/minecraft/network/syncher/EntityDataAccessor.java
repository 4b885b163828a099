// Stand-in for the server's EntityDataAccessor: the index and type of one entity data value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
