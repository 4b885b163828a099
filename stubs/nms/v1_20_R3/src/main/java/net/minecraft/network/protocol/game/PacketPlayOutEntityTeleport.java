// Stand-in for the server's PacketPlayOutEntityTeleport (Mojang: ClientboundTeleportEntityPacket): an entity's new position.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record PacketPlayOutEntityTeleport(int id, double x, double y, double z, float yRot, float xRot) implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityTeleport(Entity entity) { this(entity.aj(), entity.dr(), entity.dt(), entity.dx(), entity.dC(), entity.dE()); }
}
