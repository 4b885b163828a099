// Stand-in for the server's ServerboundPickItemFromBlockPacket: the client picks the block it looks at.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

public record ServerboundPickItemFromBlockPacket(BlockPos pos, boolean includeData) implements Packet<ServerGamePacketListener> {
    @Override public PacketType<ServerboundPickItemFromBlockPacket> type() { return new PacketType<>("pick_item_from_block"); }

    @Override public void handle(ServerGamePacketListener handler) {}
}
