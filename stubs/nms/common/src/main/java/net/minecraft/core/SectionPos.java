// Stand-in for the server's SectionPos: a 16x16x16 section's coordinates.
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(BlockPos pos) { return new SectionPos(pos.x() >> 4, pos.y() >> 4, pos.z() >> 4); }

    /** The block's place in its section packed as x, z, y in four bits each. */
    public static short sectionRelativePos(BlockPos pos) { return (short) ((pos.x() & 15) << 8 | (pos.z() & 15) << 4 | pos.y() & 15); }

    public BlockPos relativeToBlockPos(short packed) { return new BlockPos((x << 4) + (packed >> 8 & 15), (y << 4) + (packed & 15), (z << 4) + (packed >> 4 & 15)); }
}
