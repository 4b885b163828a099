// Stand-in for Bukkit's Material: the block and item types the plug-in names.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, WATER, LAVA, SHORT_GRASS, TALL_GRASS, FERN, LARGE_FERN, DEAD_BUSH, SNOW, VINE,
    SEAGRASS, TALL_SEAGRASS, FIRE, SOUL_FIRE, LIGHT, STRUCTURE_VOID, GLOW_LICHEN,
    PAPER, DIAMOND;

    /** The material of that name, any case; null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
}
