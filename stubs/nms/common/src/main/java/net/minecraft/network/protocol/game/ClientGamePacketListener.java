// Stand-in for the server's ClientGamePacketListener: the client side of the game protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {}
