// The host's plug-in loader and event bus: plugin.yml (or paper-plugin.yml) to an enabled plug-in, and @EventHandler dispatch by priority.
package paper.host;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class HostPluginManager implements PluginManager {
    private final HostServer server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();
    private final List<PluginLoader> loaders = new CopyOnWriteArrayList<>();

    HostPluginManager(HostServer server) { this.server = server; }

    /** Loads a plug-in from a jar or a class folder, creates its main class and calls onLoad. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        PluginLoader loader = new PluginLoader(file.toURI().toURL());
        Map<String, Object> yml = null;
        for (String name : List.of("paper-plugin.yml", "plugin.yml")) {
            URL url = loader.findResource(name);
            if (url == null) continue;
            try (InputStream in = url.openStream()) {
                yml = new Yaml().load(in);
            }
            break;
        }
        if (yml == null) throw new IllegalArgumentException(file + " holds no plugin.yml");
        // The depend, softdepend and loadbefore entries are not read, so plug-ins load and enable
        // in the order their files are given, where Bukkit orders them by these entries.
        Meta meta = new Meta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")), permissionDefaults(yml.get("permissions")));
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        LifecycleEventManager<Plugin> lifecycle = server.commands()::register;
        plugin.init(server, meta, new File("plugins", meta.getName()), file, lifecycle);
        plugins.put(meta.getName().toLowerCase(), plugin);
        loaders.add(loader);
        plugin.getLogger().info("Loading server plugin " + meta.getName() + " v" + meta.getVersion());
        plugin.onLoad();
        return plugin;
    }

    private static Map<String, String> permissionDefaults(Object permissions) {
        Map<String, String> defaults = new LinkedHashMap<>();
        if (permissions instanceof Map<?, ?> map) map.forEach((name, value) -> {
            Object def = value instanceof Map<?, ?> m ? m.get("default") : null;
            defaults.put(String.valueOf(name), def == null ? "op" : String.valueOf(def));
        });
        return defaults;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        try {
            plugin.setEnabled(true);
            callEvent(new org.bukkit.event.server.PluginEnableEvent(plugin));
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        try {
            callEvent(new org.bukkit.event.server.PluginDisableEvent(plugin));
            plugin.setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(r -> r.plugin == plugin);
    }

    public List<JavaPlugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    /** Whether a permission the plug-ins declare is granted by default to a sender of this op state. */
    boolean permissionDefault(String permission, boolean op) {
        for (JavaPlugin plugin : plugins.values()) {
            String def = plugin.getPluginMeta().getPermissionDefaults().get(permission);
            // Only the spellings true, op and not op are recognised; Bukkit also accepts aliases
            // such as notop, !op and isop, which here, like any other value, deny.
            if (def != null) return switch (def) {
                case "true" -> true;
                case "not op" -> !op;
                case "op" -> op;
                default -> false;
            };
        }
        return op;
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase()); }

    @Override public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned; Bukkit also picks up
        // public handlers inherited from superclasses.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Registration(plugin, listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(r -> r.annotation.priority()));
    }

    /** Drops every handler of this listener, as Bukkit's HandlerList.unregisterAll does. */
    public void unregisterAll(Listener listener) { handlers.removeIf(r -> r.listener == listener); }

    /**
     * There is no thread check here; Bukkit throws IllegalStateException when a synchronous event
     * is fired off the main thread.
     */
    @Override public void callEvent(Event event) {
        for (Registration r : handlers) {
            if (!r.method.getParameterTypes()[0].isInstance(event)) continue;
            if (r.annotation.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                Logger.getLogger(r.plugin.getName()).log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A plug-in's class loader: as on Paper, it also finds the classes of the other plug-ins loaded, whose APIs a plug-in calls. */
    private final class PluginLoader extends URLClassLoader {
        PluginLoader(URL jar) { super(new URL[]{jar}, HostPluginManager.class.getClassLoader()); }

        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }

        @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException e) {
                for (PluginLoader other : loaders) {
                    try {
                        if (other != this) return other.own(name);
                    } catch (ClassNotFoundException ignored) {}
                }
                throw e;
            }
        }
    }

    private record Registration(Plugin plugin, Listener listener, Method method, EventHandler annotation) {}

    private record Meta(String getName, String getVersion, String getMainClass, Map<String, String> getPermissionDefaults) implements PluginMeta {}
}
