// Stand-in for Bukkit's Statistic: the player statistics the plug-in sets.
package org.bukkit;

public enum Statistic { TIME_SINCE_REST }
