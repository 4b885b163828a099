// Stand-in for Bukkit's Effect: the world effects the plug-in plays.
package org.bukkit;

public enum Effect {
    SMITHING_TABLE_USE
}
