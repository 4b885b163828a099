// Stand-in for the server's PacketDataSerializer (Mojang: FriendlyByteBuf): the buffer a packet writes itself to.
package net.minecraft.network;

public class PacketDataSerializer {}
