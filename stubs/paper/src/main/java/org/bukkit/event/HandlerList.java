// Stand-in for Bukkit's HandlerList: each event class keeps one; the host's bus finds handlers by type.
package org.bukkit.event;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        ((paper.host.HostPluginManager) org.bukkit.Bukkit.getPluginManager()).unregisterAll(listener);
    }
}
