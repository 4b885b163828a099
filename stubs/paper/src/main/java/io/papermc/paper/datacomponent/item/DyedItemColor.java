// Stand-in for Paper's DyedItemColor component: the colour leather and the like are dyed.
package io.papermc.paper.datacomponent.item;

import org.bukkit.Color;

public interface DyedItemColor {
    Color color();

    static DyedItemColor dyedItemColor(Color color) { return () -> color; }
}
