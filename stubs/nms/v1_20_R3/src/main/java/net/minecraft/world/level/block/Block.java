// Stand-in for the server's Block: a kind of block; o() is its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.IBlockData;

public class Block {
    private final String id;

    public Block(String id) { this.id = id; }

    public IBlockData o() { return new IBlockData(id, false, null); }
}
