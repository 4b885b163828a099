// Stand-in for the server's BlockBed (Mojang: BedBlock): its properties aE (facing) and b (part).
package net.minecraft.world.level.block;

import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.block.state.properties.BlockPropertyBedPart;
import net.minecraft.world.level.block.state.properties.IBlockState;

public class BlockBed extends Block {
    public static final IBlockState<EnumDirection> aE = new IBlockState<>("facing");
    public static final IBlockState<BlockPropertyBedPart> b = new IBlockState<>("part");

    public BlockBed(String id) { super(id); }
}
