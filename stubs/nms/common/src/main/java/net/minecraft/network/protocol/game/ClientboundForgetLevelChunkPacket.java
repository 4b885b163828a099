// Stand-in for the server's ClientboundForgetLevelChunkPacket: unloads a chunk on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.ChunkPos;

public record ClientboundForgetLevelChunkPacket(ChunkPos pos) implements ClientboundPacket {}
