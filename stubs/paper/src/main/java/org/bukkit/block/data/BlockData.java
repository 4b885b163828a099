// Stand-in for Bukkit's BlockData: a block type with its state values.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    /** The stand-in has one sound group for every block: full volume and pitch, placed with "block.<type>.place". */
    default org.bukkit.SoundGroup getSoundGroup() {
        org.bukkit.Sound place = org.bukkit.Sound.sound(net.kyori.adventure.key.Key.key("block." + getMaterial().name().toLowerCase() + ".place"));
        return new org.bukkit.SoundGroup() {
            @Override public float getVolume() { return 1f; }

            @Override public float getPitch() { return 1f; }

            @Override public org.bukkit.Sound getPlaceSound() { return place; }
        };
    }

    /** As the game writes it, e.g. minecraft:note_block[instrument=harp,note=1,powered=false]. */
    String getAsString();

    BlockData clone();
}
