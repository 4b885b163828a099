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

public interface Server {
    String getName();

    String getVersion();

    String getMinecraftVersion();

    Logger getLogger();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(java.util.UUID id);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    /** Adds a recipe; false when its key is taken. */
    boolean addRecipe(org.bukkit.inventory.Recipe recipe, boolean resendRecipes);

    boolean removeRecipe(NamespacedKey key, boolean resendRecipes);

    java.util.Iterator<org.bukkit.inventory.Recipe> recipeIterator();

    org.bukkit.block.data.BlockData createBlockData(Material material);

    /** Parses the game's text form, e.g. minecraft:note_block[note=1]. */
    org.bukkit.block.data.BlockData createBlockData(String data);
}
