// Stand-in for the server's PacketPlayOutSpawnEntity: an entity that appears: id, uuid, x, y, z, pitch, yaw, type, data, velocity, head yaw.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

public record PacketPlayOutSpawnEntity(int a, UUID b, double c, double d, double e, float f, float g, EntityTypes<?> h, int i, Vec3D j, double k) implements Packet<PacketListenerPlayOut> {}
