// Stand-in for the server's ClientboundSectionBlocksUpdatePacket: block states changed in one section.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.shorts.Short2ObjectMap;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundSectionBlocksUpdatePacket(SectionPos sectionPos, Short2ObjectMap<BlockState> states) implements ClientboundPacket {
    public void runUpdates(BiConsumer<BlockPos, BlockState> consumer) {
        // Each call gets a new BlockPos, while the server's packet reuses one mutable position
        // across calls.
        states.short2ObjectEntrySet().forEach(e -> consumer.accept(sectionPos.relativeToBlockPos(e.getShortKey()), e.getValue()));
    }
}
