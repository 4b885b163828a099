// Stand-in for Bukkit's Particle: the particles furniture emits, each with the type of data it takes.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/**
 * Only a handful of Bukkit's particles are listed; the others are absent here, though each listed
 * one takes the same data type as in Bukkit.
 */
public enum Particle {
    FLAME(Void.class), SMOKE(Void.class), HEART(Void.class), END_ROD(Void.class), DUST(DustOptions.class),
    DUST_COLOR_TRANSITION(DustTransition.class), ENTITY_EFFECT(Color.class), BLOCK(BlockData.class), ITEM(ItemStack.class),
    SCULK_CHARGE(Float.class), SHRIEK(Integer.class), BUBBLE(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }

        public float getSize() { return size; }
    }

    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            this.toColor = toColor;
        }

        public Color getToColor() { return toColor; }
    }
}
