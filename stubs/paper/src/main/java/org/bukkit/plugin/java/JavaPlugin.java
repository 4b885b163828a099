// Stand-in for Bukkit's JavaPlugin: the base of a plug-in's main class; the host fills it in before onLoad.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private File file;
    private Logger logger;
    private LifecycleEventManager<Plugin> lifecycleManager;
    private boolean enabled;

    /** Called by the host once, before onLoad. */
    public final void init(Server server, PluginMeta meta, File dataFolder, File file, LifecycleEventManager<Plugin> lifecycleManager) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.file = file;
        this.lifecycleManager = lifecycleManager;
        this.logger = Logger.getLogger(meta.getName());
    }

    /** Called by the host: runs onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public final String getName() { return meta.getName(); }

    @Override public final File getDataFolder() { return dataFolder; }

    @Override public final PluginMeta getPluginMeta() { return meta; }

    @Override public final Logger getLogger() { return logger; }

    @Override public final Server getServer() { return server; }

    @Override public final boolean isEnabled() { return enabled; }

    public final LifecycleEventManager<Plugin> getLifecycleManager() { return lifecycleManager; }

    protected final File getFile() { return file; }

    /**
     * Unlike Bukkit's, this also turns backslashes into slashes; a missing resource gives null, as
     * in Bukkit.
     */
    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path.replace('\\', '/'));
    }

    /**
     * Unlike Bukkit's, an empty path is not rejected up front, and a file kept because replace is
     * false logs no warning.
     */
    public void saveResource(String path, boolean replace) {
        path = path.replace('\\', '/');
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + file);
            File out = new File(dataFolder, path);
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e);
        }
    }

    /** The plug-in whose class loader loaded this class. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        for (JavaPlugin plugin : ((paper.host.HostServer) org.bukkit.Bukkit.getServer()).getPluginManager().getPlugins())
            if (plugin.getClass().getClassLoader() == clazz.getClassLoader()) return plugin;
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
    }

    @Override public void onLoad() {}

    @Override public void onEnable() {}

    @Override public void onDisable() {}
}
