// Stand-in for Bukkit's static server accessor: hands on to the one Server the host runs.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /**
     * Replaces any server already set, unlike Bukkit, which throws UnsupportedOperationException
     * when a server is set twice and logs the server's version on the first call.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static Player getPlayer(java.util.UUID id) { return server.getPlayer(id); }

    public static org.bukkit.entity.Entity getEntity(java.util.UUID id) { return server.getEntity(id); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static boolean dispatchCommand(org.bukkit.command.CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static World getWorld(UUID uid) { return server.getWorld(uid); }

    public static org.bukkit.block.data.BlockData createBlockData(Material material) { return server.createBlockData(material); }

    public static org.bukkit.block.data.BlockData createBlockData(String data) { return server.createBlockData(data); }

    public static boolean addRecipe(org.bukkit.inventory.Recipe recipe, boolean resendRecipes) { return server.addRecipe(recipe, resendRecipes); }

    public static boolean removeRecipe(NamespacedKey key, boolean resendRecipes) { return server.removeRecipe(key, resendRecipes); }

    public static <T> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz) { return server.getTag(registry, tag, clazz); }

    public static java.util.Iterator<org.bukkit.inventory.Recipe> recipeIterator() { return server.recipeIterator(); }

    public static String getMinecraftVersion() { return server.getMinecraftVersion(); }

    public static String getBukkitVersion() { return server.getBukkitVersion(); }

    public static org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, net.kyori.adventure.text.Component title) {
        return server.createInventory(owner, size, title);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
}
