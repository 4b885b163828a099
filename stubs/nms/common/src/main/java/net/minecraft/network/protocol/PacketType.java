// Stand-in for the server's PacketType: the id of a kind of packet.
package net.minecraft.network.protocol;

public record PacketType<T extends Packet<?>>(String id) {}
