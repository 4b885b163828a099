// Stand-in for Bukkit's ItemDisplay entity.
package org.bukkit.entity;

public interface ItemDisplay extends Display {}
