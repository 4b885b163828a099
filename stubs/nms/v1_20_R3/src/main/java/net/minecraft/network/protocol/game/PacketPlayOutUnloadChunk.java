// Stand-in for the server's PacketPlayOutUnloadChunk: a chunk the client forgets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkCoordIntPair;

public record PacketPlayOutUnloadChunk(ChunkCoordIntPair a) implements Packet<PacketListenerPlayOut> {}
