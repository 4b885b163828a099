// Stand-in for Bukkit's Sound: a sound event by key.
package org.bukkit;

import net.kyori.adventure.key.Key;

public interface Sound {
    Key key();

    static Sound sound(Key key) { return () -> key; }
}
