// Stand-in for Bukkit's Rotation: eight steps of 45 degrees clockwise.
package org.bukkit;

public enum Rotation { NONE, CLOCKWISE_45, CLOCKWISE, CLOCKWISE_135, FLIPPED, FLIPPED_45, COUNTER_CLOCKWISE, COUNTER_CLOCKWISE_45 }
