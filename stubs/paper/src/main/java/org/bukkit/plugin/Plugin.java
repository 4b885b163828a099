// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

/**
 * Unlike Bukkit's Plugin, this one does not extend TabExecutor.
 */
public interface Plugin extends io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner {
    String getName();

    File getDataFolder();

    PluginMeta getPluginMeta();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
