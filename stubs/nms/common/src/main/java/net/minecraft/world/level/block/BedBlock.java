// Stand-in for the server's BedBlock: its facing and part properties.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.class);
    public static final Property<BedPart> PART = new Property<>("part", BedPart.class);

    public BedBlock(String id) { super(id); }
}
