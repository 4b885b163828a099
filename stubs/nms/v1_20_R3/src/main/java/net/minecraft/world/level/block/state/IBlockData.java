// Stand-in for the server's IBlockData (Mojang: BlockState): a block state, i() when it is air, w() the note block instrument it gives; a(property, value) gives it with one property set.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.BlockPropertyInstrument;
import net.minecraft.world.level.block.state.properties.IBlockState;

public record IBlockData(String id, boolean i, BlockPropertyInstrument w) {
    public <T extends Comparable<T>> IBlockData a(IBlockState<T> property, T value) { return new IBlockData(id + "[" + property.name() + "=" + value + "]", i, w); }
}
