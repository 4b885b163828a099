// Stand-in for the server's PacketPlayOutEntityDestroy (Mojang: ClientboundRemoveEntitiesPacket): entities a() the client drops.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.network.protocol.Packet;

public record PacketPlayOutEntityDestroy(IntList a) implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityDestroy(int... ids) { this(new IntArrayList(ids)); }
}
