// Stand-in for the server's ClientboundLevelChunkWithLightPacket: sends a chunk.
package net.minecraft.network.protocol.game;

public record ClientboundLevelChunkWithLightPacket(int x, int z) implements ClientboundPacket {}
