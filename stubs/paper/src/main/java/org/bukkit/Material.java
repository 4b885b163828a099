// Stand-in for Bukkit's Material: the block and item types the plug-in names.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, WATER, LAVA, SHORT_GRASS, TALL_GRASS, FERN, LARGE_FERN, DEAD_BUSH, SNOW, VINE,
    SEAGRASS, TALL_SEAGRASS, FIRE, SOUL_FIRE, LIGHT, STRUCTURE_VOID, GLOW_LICHEN,
    NOTE_BLOCK, MOVING_PISTON, PAPER, DIAMOND, LEATHER_HORSE_ARMOR, FARMLAND, BARRIER;

    /** The material of that name, any case; null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    /** Whether it can be placed as a block. */
    public boolean isBlock() { return this != PAPER && this != DIAMOND && this != LEATHER_HORSE_ARMOR; }

    /** Whether it can be held as an item. */
    public boolean isItem() {
        return !isAir() && this != WATER && this != LAVA && this != FIRE && this != SOUL_FIRE && this != MOVING_PISTON && this != TALL_SEAGRASS;
    }

    public org.bukkit.block.data.BlockData createBlockData() { return Bukkit.createBlockData(this); }
}
