// Stand-in for FoliaLib: a plug-in's scheduler for Folia or, as here, the Bukkit scheduler.
package com.tcoded.folialib;

import com.tcoded.folialib.impl.BukkitPlatformScheduler;
import com.tcoded.folialib.impl.PlatformScheduler;
import org.bukkit.plugin.Plugin;

public class FoliaLib {
    private final PlatformScheduler scheduler;

    public FoliaLib(Plugin plugin) { this.scheduler = new BukkitPlatformScheduler(plugin); }

    public PlatformScheduler getScheduler() { return scheduler; }
}
