// Stand-in for the server's PacketListener: what handles packets of one protocol.
package net.minecraft.network;

public interface PacketListener {}
