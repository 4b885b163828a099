// Stand-in for the server's IBlockData (Mojang: BlockState): a block state, i() when it is air.
package net.minecraft.world.level.block.state;

public record IBlockData(String id, boolean i) {}
