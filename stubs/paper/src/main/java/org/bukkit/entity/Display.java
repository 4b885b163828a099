// Stand-in for Bukkit's Display entity.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();

    /** How the display turns to face the viewer. */
    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    /** The block and sky light a display is drawn with, each 0 to 15. */
    final class Brightness {
        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() { return blockLight; }

        public int getSkyLight() { return skyLight; }
    }
}
