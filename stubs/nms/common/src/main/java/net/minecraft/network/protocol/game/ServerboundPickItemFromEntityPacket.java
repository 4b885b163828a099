// Stand-in for the server's ServerboundPickItemFromEntityPacket: the client picks the entity it looks at.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;

public record ServerboundPickItemFromEntityPacket(int id, boolean includeData) implements Packet<ServerGamePacketListener> {
    @Override public PacketType<ServerboundPickItemFromEntityPacket> type() { return new PacketType<>("pick_item_from_entity"); }

    @Override public void handle(ServerGamePacketListener handler) {}
}
