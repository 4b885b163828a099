// Stand-in for the server's ClientboundRemoveEntitiesPacket: removes entities from the client.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

public record ClientboundRemoveEntitiesPacket(IntList entityIds) implements ClientboundPacket {
    public ClientboundRemoveEntitiesPacket(int... entityIds) { this(new IntArrayList(entityIds)); }
}
