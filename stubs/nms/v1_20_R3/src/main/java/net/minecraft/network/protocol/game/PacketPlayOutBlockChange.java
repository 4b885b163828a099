// Stand-in for the server's PacketPlayOutBlockChange (Mojang: ClientboundBlockUpdatePacket): one block's new state b at position d().
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

public class PacketPlayOutBlockChange implements Packet<PacketListenerPlayOut> {
    private final BlockPosition a;
    public final IBlockData b;

    public PacketPlayOutBlockChange(BlockPosition pos, IBlockData state) {
        this.a = pos;
        this.b = state;
    }

    public BlockPosition d() { return a; }
}
