// Stand-in for Bukkit's Explosive: an entity that explodes with a power (yield).
package org.bukkit.entity;

public interface Explosive extends Entity {
    float getYield();
}
