// Stand-in for the server's Block: a kind of block and its default state.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;

    public Block(String id) { this.id = id; }

    public String id() { return id; }

    public boolean isAir() { return id.endsWith("air"); }

    public BlockState defaultBlockState() { return new BlockState(this, Map.of()); }
}
