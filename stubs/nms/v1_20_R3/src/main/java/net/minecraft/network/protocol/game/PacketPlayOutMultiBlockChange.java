// Stand-in for the server's PacketPlayOutMultiBlockChange: block changes in one 16x16x16 section, keyed by section-relative position.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.shorts.Short2ObjectMap;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPosition;
import net.minecraft.core.SectionPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

public record PacketPlayOutMultiBlockChange(SectionPosition a, Short2ObjectMap<IBlockData> b) implements Packet<PacketListenerPlayOut> {
    /** Runs over each change with its world position. */
    public void a(BiConsumer<BlockPosition, IBlockData> consumer) { b.forEach((pos, state) -> consumer.accept(a.a(pos), state)); }
}
