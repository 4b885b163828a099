// Stand-in for Bukkit's Art: a painting variant of the PAINTING_VARIANT registry.
package org.bukkit;

import net.kyori.adventure.key.Key;

public interface Art {
    /** The key of the painting's texture (paintings/<value> under textures). */
    Key assetId();
}
