// Stand-in for the server's ClientboundLevelChunkWithLightPacket: a chunk sent to the client, at chunk x a() and z d().
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundLevelChunkWithLightPacket(int a, int d) implements Packet<PacketListenerPlayOut> {}
