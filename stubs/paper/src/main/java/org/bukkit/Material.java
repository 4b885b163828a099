// Stand-in for Bukkit's Material: the block and item types the plug-in names.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, WATER, LAVA, SHORT_GRASS, TALL_GRASS, FERN, LARGE_FERN, DEAD_BUSH, SNOW, VINE,
    SEAGRASS, TALL_SEAGRASS, FIRE, SOUL_FIRE, LIGHT, STRUCTURE_VOID, GLOW_LICHEN;

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
}
