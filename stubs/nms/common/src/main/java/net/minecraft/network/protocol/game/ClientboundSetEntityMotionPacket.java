// Stand-in for the server's ClientboundSetEntityMotionPacket: an entity's velocity.
package net.minecraft.network.protocol.game;

import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(int id, Vec3 movement) implements ClientboundPacket {}
