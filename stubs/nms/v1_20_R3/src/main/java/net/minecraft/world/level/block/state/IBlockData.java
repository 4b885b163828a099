// Stand-in for the server's IBlockData (Mojang: BlockState): a block state, i() when it is air, w() the note block instrument it gives.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.BlockPropertyInstrument;

public record IBlockData(String id, boolean i, BlockPropertyInstrument w) {}
