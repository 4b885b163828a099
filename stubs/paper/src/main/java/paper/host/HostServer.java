// The host's server: one Server for Bukkit, its version, players, plug-ins, scheduler, commands and log, with no game behind it.
package paper.host;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class HostServer implements Server {
    private final String minecraftVersion;
    private final Consumer<String> out;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, HostPlayer> players = new LinkedHashMap<>();
    /** The persistent data of the players who have left, by id, as a server keeps it between sessions. */
    private final Map<UUID, HostDataContainer> playerData = new java.util.concurrent.ConcurrentHashMap<>();
    private final HostPluginManager pluginManager = new HostPluginManager(this);
    private final HostCommands commands = new HostCommands();
    private final HostConsole console = new HostConsole(this);
    private final HostScheduler scheduler;
    private final HostNetwork network = HostNetwork.find();
    private final List<World> worlds = List.of(network == null ? new HostWorld("world") : network.world("world"));

    public HostServer(String minecraftVersion, Consumer<String> out) {
        this.minecraftVersion = minecraftVersion;
        this.out = out;
        LogManager.getLogManager().reset();
        Logger.getLogger("").addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                String name = record.getLoggerName();
                String prefix = name == null || name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ";
                print("[" + record.getLevel().getName() + "]: " + prefix + record.getMessage());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                }
            }

            @Override public void flush() {}

            @Override public void close() {}
        });
        Bukkit.setServer(this);
        scheduler = new HostScheduler();
        logger.info("Starting minecraft server version " + minecraftVersion);
    }

    static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }

    synchronized void print(String line) { out.accept(line); }

    public HostCommands commands() { return commands; }

    /** The version's hook on the class path, or null. */
    public HostNetwork network() { return network; }

    /** Loads and enables the plug-ins in these jars (or class folders), then hands them the command dispatcher. */
    public void start(File... pluginFiles) {
        writeBStatsConfig();
        scheduler.callSync(() -> {
            for (File file : pluginFiles) {
                try {
                    pluginManager.loadPlugin(file);
                } catch (Throwable t) {
                    logger.log(Level.SEVERE, "Could not load plugin " + file, t);
                }
            }
            pluginManager.getPlugins().forEach(pluginManager::enablePlugin);
            commands.fireCommandsEvent();
            logger.info("Done!");
            return null;
        });
    }

    /** This server has bStats switched off in its own config, so no plug-in sends metrics from here. */
    private static void writeBStatsConfig() {
        File config = new File("plugins/bStats/config.yml");
        if (config.exists()) return;
        config.getParentFile().mkdirs();
        try {
            java.nio.file.Files.writeString(config.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID() + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public Player join(String name) {
        return scheduler.callSync(() -> {
            HostPlayer player = players.computeIfAbsent(name, n -> network == null ? new HostPlayer(this, n) : network.player(this, n));
            HostDataContainer saved = playerData.remove(player.getUniqueId());
            if (saved != null) ((HostDataContainer) player.getPersistentDataContainer()).putAll(saved);
            if (network != null) {
                io.papermc.paper.connection.PlayerConfigurationConnection connection = network.configuration(player);
                pluginManager.callEvent(new io.papermc.paper.event.connection.configuration.PlayerConnectionInitialConfigureEvent(connection));
                pluginManager.callEvent(new io.papermc.paper.event.connection.configuration.AsyncPlayerConnectionConfigureEvent(connection));
            }
            ((HostWorld) player.getWorld()).addEntity(player);
            logger.info(name + " joined the game");
            // Only the configuration events and PlayerJoinEvent fire; the pre-login and login
            // events that Paper fires before them are skipped.
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return player;
        });
    }

    public void quit(String name) {
        scheduler.callSync(() -> {
            HostPlayer player = players.get(name);
            if (player == null) return null;
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(name);
            playerData.put(player.getUniqueId(), (HostDataContainer) player.getPersistentDataContainer());
            ((HostWorld) player.getWorld()).removeEntity(player);
            if (network != null) pluginManager.callEvent(new com.destroystokyo.paper.event.player.PlayerConnectionCloseEvent(player.getUniqueId(), name));
            player.channel().close();
            logger.info(name + " left the game");
            return null;
        });
    }

    /** A player's chat line goes to every online player and the log. */
    public void chat(String name, String text) {
        scheduler.callSync(() -> {
            HostPlayer player = players.get(name);
            if (player == null) return null;
            // No chat event is fired before the line goes out, unlike Paper, where AsyncChatEvent
            // lets plug-ins change or cancel it.
            Component line = Component.text("<" + name + "> " + text);
            logger.info(plain(line));
            players.values().forEach(p -> p.sendMessage(line));
            return null;
        });
    }

    /** Runs a command line on the main thread for the console, or for the named player when one is given. */
    public void dispatch(String playerName, String line) {
        scheduler.callSync(() -> {
            CommandSender sender = playerName == null ? console : players.get(playerName);
            if (sender == null) logger.warning("No player named " + playerName);
            else commands.execute(sender, line);
            return null;
        });
    }

    public void stop() {
        scheduler.callSync(() -> {
            logger.info("Stopping server");
            for (String name : players.keySet().toArray(String[]::new)) quit(name);
            pluginManager.getPlugins().forEach(pluginManager::disablePlugin);
            return null;
        });
        scheduler.shutdown();
    }

    @Override public String getName() { return "Paper"; }

    @Override public String getVersion() { return "stand-in (MC: " + minecraftVersion + ")"; }

    @Override public String getMinecraftVersion() { return minecraftVersion; }

    @Override public String getBukkitVersion() { return minecraftVersion + "-R0.1-SNAPSHOT"; }

    @Override public org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, Component title) {
        // Any size is accepted here; Bukkit throws IllegalArgumentException unless the size is a
        // multiple of 9 from 9 to 54.
        return new HostInventory(owner, size, title);
    }

    /** The online player with this id, else a player not online with the data kept from their last session. */
    @Override public org.bukkit.OfflinePlayer getOfflinePlayer(UUID id) {
        for (HostPlayer player : players.values()) if (player.getUniqueId().equals(id)) return player;
        HostDataContainer data = playerData.getOrDefault(id, new HostDataContainer());
        return new org.bukkit.OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }

            @Override public String getName() { return null; }

            @Override public HostDataContainer getPersistentDataContainer() { return data; }
        };
    }

    @Override public Logger getLogger() { return logger; }

    @Override public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    /**
     * Only an exact, case-sensitive name matches; Bukkit also matches ignoring case and falls back
     * to the closest name starting with the given text.
     */
    @Override public Player getPlayer(String name) { return players.get(name); }

    @Override public Player getPlayer(UUID id) { return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    @Override public HostPluginManager getPluginManager() { return pluginManager; }

    private final HostMessenger messenger = new HostMessenger();

    @Override public HostMessenger getMessenger() { return messenger; }

    @Override public HostScheduler getScheduler() { return scheduler; }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    /** The host loads no data packs, so it knows no tags. */
    @Override public <T> org.bukkit.Tag<T> getTag(String registry, org.bukkit.NamespacedKey tag, Class<T> clazz) { return null; }

    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Returns true even when no command matched, whereas Bukkit returns false in that case.
        commands.execute(sender, commandLine);
        return true;
    }

    @Override public List<World> getWorlds() { return worlds; }

    /**
     * The match is case-sensitive, whereas Bukkit looks up worlds ignoring case.
     */
    @Override public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }

    @Override public File getWorldContainer() { return new File("."); }

    @Override public World getWorld(UUID uid) { return worlds.stream().filter(w -> w.getUID().equals(uid)).findFirst().orElse(null); }

    @Override public org.bukkit.block.data.BlockData createBlockData(org.bukkit.Material material) { return HostBlockData.served(new HostBlockData(material, Map.of())); }

    @Override public org.bukkit.block.data.BlockData createBlockData(String data) { return HostBlockData.served(HostBlockData.parse(data)); }

    /** The server's recipes by key. */
    private final Map<org.bukkit.NamespacedKey, org.bukkit.inventory.Recipe> recipes = new java.util.concurrent.ConcurrentHashMap<>();

    @Override public boolean addRecipe(org.bukkit.inventory.Recipe recipe, boolean resendRecipes) {
        return recipes.putIfAbsent(((org.bukkit.Keyed) recipe).getKey(), recipe) == null;
    }

    @Override public boolean removeRecipe(org.bukkit.NamespacedKey key, boolean resendRecipes) { return recipes.remove(key) != null; }

    @Override public java.util.Iterator<org.bukkit.inventory.Recipe> recipeIterator() { return List.copyOf(recipes.values()).iterator(); }

    public JavaPlugin plugin(String name) { return (JavaPlugin) pluginManager.getPlugin(name); }
}
