// Stand-in for Bukkit's Creeper.
package org.bukkit.entity;

public interface Creeper extends Entity {
    boolean isPowered();

    int getExplosionRadius();
}
