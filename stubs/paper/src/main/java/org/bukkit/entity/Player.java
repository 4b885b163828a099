// Stand-in for Bukkit's Player: an entity that sends commands and receives messages.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    /** Resends the player's inventory to the client. */
    void updateInventory();

    org.bukkit.GameMode getGameMode();

    boolean isSneaking();

    boolean isFlying();

    boolean isOnline();

    void sendActionBar(net.kyori.adventure.text.Component message);

    <T> void spawnParticle(org.bukkit.Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force);

    /** The first block along the player's view within [maxDistance], or null. */
    org.bukkit.util.RayTraceResult rayTraceBlocks(double maxDistance, org.bukkit.FluidCollisionMode fluidCollisionMode);
}
