// Stand-in for the server's ClientboundTeleportEntityPacket: moves an entity on the client.
package net.minecraft.network.protocol.game;

import java.util.Set;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

public record ClientboundTeleportEntityPacket(int id, PositionMoveRotation change, Set<Relative> relatives, boolean onGround) implements ClientboundPacket {
    public ClientboundTeleportEntityPacket(net.minecraft.world.entity.Entity entity) { this(entity.getId(), PositionMoveRotation.of(entity), Set.of(), entity.onGround()); }
}
