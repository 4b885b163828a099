// Stand-in for the server's Blocks: the blocks the plug-in names (aZ: white bed).
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block aZ = new BlockBed("minecraft:white_bed");
}
