// Stand-in for the server's ClientboundRotateHeadPacket: an entity's head yaw.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public record ClientboundRotateHeadPacket(int entityId, byte yHeadRot) implements ClientboundPacket {
    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) { this(entity.getId(), yHeadRot); }
}
