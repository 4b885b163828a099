// Stand-in for the server's PacketListenerPlayOut (Mojang: ClientGamePacketListener): the client's side of the game protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface PacketListenerPlayOut extends PacketListener {}
