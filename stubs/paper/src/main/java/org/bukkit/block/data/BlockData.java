// Stand-in for Bukkit's BlockData: a block type with its state values.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    /** As the game writes it, e.g. minecraft:note_block[instrument=harp,note=1,powered=false]. */
    String getAsString();

    BlockData clone();
}
