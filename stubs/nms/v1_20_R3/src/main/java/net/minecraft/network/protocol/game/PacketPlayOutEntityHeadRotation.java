// Stand-in for the server's PacketPlayOutEntityHeadRotation (Mojang: ClientboundRotateHeadPacket): an entity's head yaw, in 256ths of a turn.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record PacketPlayOutEntityHeadRotation(int id, byte yHeadRot) implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityHeadRotation(Entity entity, byte yHeadRot) { this(entity.aj(), yHeadRot); }
}
