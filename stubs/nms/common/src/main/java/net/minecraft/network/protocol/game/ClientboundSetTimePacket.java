// Stand-in for the server's ClientboundSetTimePacket: the world time.
package net.minecraft.network.protocol.game;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements ClientboundPacket {}
