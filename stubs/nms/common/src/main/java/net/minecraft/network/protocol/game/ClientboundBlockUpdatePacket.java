// Stand-in for the server's ClientboundBlockUpdatePacket: one block's state.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) implements ClientboundPacket {}
