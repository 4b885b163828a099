// Stand-in for the server's SectionPosition (Mojang: SectionPos): a 16x16x16 section of the world.
package net.minecraft.core;

public record SectionPosition(int x, int y, int z) {
    /** The section holding the block. */
    public static SectionPosition a(BlockPosition pos) { return new SectionPosition(pos.u() >> 4, pos.v() >> 4, pos.w() >> 4); }

    /** The block's position inside its section, packed into a short. */
    public static short b(BlockPosition pos) { return (short) ((pos.u() & 15) << 8 | (pos.w() & 15) << 4 | pos.v() & 15); }

    /** The world position of a packed section-relative position. */
    public BlockPosition a(short packed) { return new BlockPosition((x << 4) + (packed >>> 8 & 15), (y << 4) + (packed & 15), (z << 4) + (packed >>> 4 & 15)); }
}
