// Stand-in for the server's ClientboundEntityPositionSyncPacket: an entity's exact position.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.PositionMoveRotation;

public record ClientboundEntityPositionSyncPacket(int id, PositionMoveRotation values, boolean onGround) implements ClientboundPacket {}
