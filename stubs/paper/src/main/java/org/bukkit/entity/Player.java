// Stand-in for Bukkit's Player: an entity that sends commands and receives messages.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, org.bukkit.OfflinePlayer, org.bukkit.plugin.messaging.PluginMessageRecipient {
    /** Whether the client accepted and loaded the server's resource pack. */
    boolean hasResourcePack();

    /** Shows the client another block at the location; the server's block stays. */
    void sendBlockChange(org.bukkit.Location location, org.bukkit.block.data.BlockData data);

    /** The host keeps no statistics. */
    default void setStatistic(org.bukkit.Statistic statistic, int value) {}

    /** The client's language; the host's players all use English. */
    default java.util.Locale locale() { return java.util.Locale.ENGLISH; }

    /** Resends the player's inventory to the client. */
    void updateInventory();

    org.bukkit.GameMode getGameMode();

    /** The player's experience level. */
    int getLevel();

    void setLevel(int level);

    boolean isSneaking();

    boolean isFlying();

    /** Whether the player lies in a vanilla bed. */
    boolean isSleeping();

    int getSleepTicks();

    void wakeup(boolean setSpawnLocation);

    /** Whether the player is left out when counting who must sleep to skip the night. */
    boolean isSleepingIgnored();

    void setSleepingIgnored(boolean isSleeping);

    boolean canSee(Entity entity);

    void hideEntity(org.bukkit.plugin.Plugin plugin, Entity entity);

    void showEntity(org.bukkit.plugin.Plugin plugin, Entity entity);

    boolean isOnline();

    void sendActionBar(net.kyori.adventure.text.Component message);

    boolean performCommand(String command);

    <T> void spawnParticle(org.bukkit.Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force);

    /** The first block along the player's view within [maxDistance], or null. */
    org.bukkit.util.RayTraceResult rayTraceBlocks(double maxDistance, org.bukkit.FluidCollisionMode fluidCollisionMode);
}
