// Stand-in for Bukkit's Server: the members the plug-in calls on the running server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server extends org.bukkit.plugin.messaging.PluginMessageRecipient {
    String getName();

    String getVersion();

    String getMinecraftVersion();

    /** The API version, e.g. 1.21.10-R0.1-SNAPSHOT. */
    String getBukkitVersion();

    /** An inventory of size slots (a multiple of 9) owned by owner, shown with this title. */
    org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, net.kyori.adventure.text.Component title);

    /** The player with this id: the online one, else a record of a player not online. */
    OfflinePlayer getOfflinePlayer(UUID id);

    Logger getLogger();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(java.util.UUID id);

    /** The entity with this id in any world, or null. */
    default org.bukkit.entity.Entity getEntity(java.util.UUID id) {
        for (World world : getWorlds()) for (org.bukkit.entity.Entity entity : world.getEntities()) if (entity.getUniqueId().equals(id)) return entity;
        return null;
    }

    PluginManager getPluginManager();

    org.bukkit.plugin.messaging.Messenger getMessenger();

    /** Sends the message through every online player's connection. */
    @Override
    default void sendPluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] message) {
        for (Player player : getOnlinePlayers()) player.sendPluginMessage(source, channel, message);
    }

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(org.bukkit.command.CommandSender sender, String commandLine);

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    /** The folder the worlds are saved in. */
    java.io.File getWorldContainer();

    /** Adds a recipe; false when its key is taken. */
    boolean addRecipe(org.bukkit.inventory.Recipe recipe, boolean resendRecipes);

    boolean removeRecipe(NamespacedKey key, boolean resendRecipes);

    <T> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz);

    java.util.Iterator<org.bukkit.inventory.Recipe> recipeIterator();

    org.bukkit.block.data.BlockData createBlockData(Material material);

    /** Parses the game's text form, e.g. minecraft:note_block[note=1]. */
    org.bukkit.block.data.BlockData createBlockData(String data);
}
