// Stand-in for the server's Blocks: the blocks the plug-in names.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block WHITE_BED = new BedBlock("minecraft:white_bed");

    private Blocks() {}
}
