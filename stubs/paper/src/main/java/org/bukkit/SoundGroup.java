// Stand-in for Bukkit's SoundGroup: the sounds of a block and their volume and pitch.
package org.bukkit;

public interface SoundGroup {
    float getVolume();

    float getPitch();

    Sound getPlaceSound();
}
